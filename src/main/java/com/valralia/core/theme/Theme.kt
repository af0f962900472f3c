package com.valralia.core.theme

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.staticCompositionLocalOf

/** Whether the app draws its dark theme; the root provides it. */
val LocalThemeIsDark = staticCompositionLocalOf<MutableState<Boolean>> { mutableStateOf(false) }
