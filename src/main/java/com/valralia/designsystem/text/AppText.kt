/*
 * Material Text with only text, modifier and style exposed; the style defaults to the ambient
 * LocalTextStyle, so the enclosing typography applies.
 */
package com.valralia.designsystem.text

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle

@Composable
fun AppText(text: String, modifier: Modifier = Modifier, style: TextStyle = LocalTextStyle.current) {
    Text(text = text, modifier = modifier, style = style)
}
