/*
 * Thin Material button wrappers: the filled and tonal buttons take a text label and a click
 * handler, and the icon button lays an icon over a coloured container.
 */
package com.valralia.designsystem.buttons

import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

@Composable
fun AppButton(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Button(onClick = onClick, modifier = modifier) { Text(text) }
}

@Composable
fun AppTonalButton(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    FilledTonalButton(onClick = onClick, modifier = modifier) { Text(text) }
}

/** An icon button on a [color] container; the description defaults to the icon's name. */
@Composable
fun AppIconButton(
    icon: ImageVector,
    color: Color = Color.Transparent,
    contentDescription: String? = null,
    onClick: () -> Unit,
) {
    // The default Transparent container draws no fill behind the icon.
    IconButton(
        onClick = onClick,
        colors = IconButtonDefaults.iconButtonColors(containerColor = color),
    ) {
        // With no description given, the vector's own name is used, so the icon always has one for
        // accessibility.
        Icon(imageVector = icon, contentDescription = contentDescription ?: icon.name)
    }
}
