/*
 * Containers that frame dynamic panels: a wrapping row of action buttons, a card whose outline or
 * shadow follows a border-style id, and a column that draws one item after another. Each takes its
 * content as a composable slot and adds only arrangement and decoration.
 */
package com.valralia.dynamic.ui.container

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.valralia.designsystem.buttons.AppTonalButton
import com.valralia.dynamic.models.domain.screen.ButtonUI
import com.valralia.dynamic.models.enums.BorderStyle
import com.valralia.dynamic.models.enums.LayoutType

@Composable
fun ActionButtonsUIContainer(buttons: List<ButtonUI>, onClick: (ButtonUI) -> Unit) {
    // Wraps onto more lines, leaving the panel's title room beside it.
    FlowRow(
        modifier = Modifier.widthIn(max = 320.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
    ) {
        // Each click passes back the whole ButtonUI that was drawn.
        buttons.forEach { button -> AppTonalButton(text = button.name, onClick = { onClick(button) }) }
    }
}

/** A full-width card: outlined for BORDER_LINE, raised for BORDER_SHADOW, plain for BORDER_NONE. */
@Composable
fun CardUIContainer(
    modifier: Modifier = Modifier,
    styleGuid: String = "",
    borderStyle: BorderStyle = BorderStyle.entries.firstOrNull { it.id == styleGuid } ?: BorderStyle.BORDER_NONE,
    content: @Composable () -> Unit,
) {
    // borderStyle is worked out from styleGuid unless it is passed, and an explicit borderStyle
    // wins over styleGuid. An unknown id falls back to BORDER_NONE, which gets neither stroke nor
    // elevation.
    Card(
        modifier = modifier.fillMaxWidth(),
        border = if (borderStyle == BorderStyle.BORDER_LINE) {
            BorderStroke(1.dp, MaterialTheme.colorScheme.outline)
        } else {
            null
        },
        elevation = CardDefaults.cardElevation(
            defaultElevation = if (borderStyle == BorderStyle.BORDER_SHADOW) 4.dp else 0.dp,
        ),
    ) {
        content()
    }
}

/** Draws [content] for each item in a plain Column (it sits inside a lazy list item). */
@Suppress("UNUSED_PARAMETER")
@Composable
fun <T> LayoutTypeUIContainer(layoutType: LayoutType, items: List<T>, content: @Composable (T) -> Unit) {
    // Items are spaced 8dp apart and all drawn at once, with no lazy recycling, so a long list
    // composes every item.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        items.forEach { content(it) }
    }
}
