/*
 * Starts the desktop app. main registers the Koin modules and then opens a 480 by 720 dp window
 * whose content is App. App owns the dark-theme flag and hands it down through LocalThemeIsDark.
 * It turns every AppMessages message into a snackbar and stacks a screen Navigator inside a
 * BottomSheetNavigator that starts on the configured start screen. The snackbar host sits in the
 * same Box after the navigator, so it draws above the screens.
 */
package com.valralia.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import androidx.navigationevent.NavigationEventInfo
import androidx.navigationevent.compose.NavigationBackHandler
import androidx.navigationevent.compose.rememberNavigationEventState
import cafe.adriel.voyager.navigator.CurrentScreen
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.bottomSheet.BottomSheetNavigator
import com.valralia.core.architecture.AppMessages
import com.valralia.core.theme.LocalThemeIsDark
import com.valralia.dynamic.configs.DynamicAppConfigManager
import com.valralia.features.dynamic.DynamicScreen
import org.koin.core.context.startKoin

/** The program's root: theme, bottom-sheet navigator, the start screen and the message snackbar. */
@Composable
fun App() {
    // Remembered so the flag survives recomposition; whatever flips it through LocalThemeIsDark
    // recomposes the MaterialTheme below with the other colour scheme.
    val isDark = remember { mutableStateOf(false) }
    val snackbarHostState = remember { SnackbarHostState() }
    LaunchedEffect(Unit) {
        // showSnackbar suspends until the bar is dismissed, so messages appear one at a time and
        // later ones wait in the flow's buffer.
        AppMessages.messages.collect { snackbarHostState.showSnackbar(it) }
    }
    CompositionLocalProvider(LocalThemeIsDark provides isDark) {
        MaterialTheme(colorScheme = if (isDark.value) darkColorScheme() else lightColorScheme()) {
            Box(Modifier.fillMaxSize()) {
                BottomSheetNavigator {
                    // The stack starts with a DynamicScreen for the startScreenId read from the
                    // settings, with two blank arguments.
                    Navigator(DynamicScreen(DynamicAppConfigManager.configsValue.startScreenId, "", "")) { navigator ->
                        // Escape stands in for a phone's Back; an open popup, dialog or sheet takes it first.
                        NavigationBackHandler(
                            state = rememberNavigationEventState(NavigationEventInfo.None),
                            isBackEnabled = navigator.canPop,
                            onBackCompleted = { navigator.pop() }
                        )
                        CurrentScreen()
                    }
                }
                SnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter))
            }
        }
    }
}

fun main() {
    // Koin must be started before the window composes, because screen models and use cases resolve
    // their dependencies from it.
    startKoin { modules(appModule) }
    application {
        Window(
            onCloseRequest = ::exitApplication,
            title = "Valralia",
            state = rememberWindowState(width = 480.dp, height = 720.dp),
        ) {
            App()
        }
    }
}
