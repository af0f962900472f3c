/*
 * Lays out a card's values by position. Each numbered slot in the card definition holds a column
 * id; that id is matched to a control to get its label, and the control's name is looked up in the
 * row's JSON to get the value. The public layouts differ only in how they group slots into rows
 * and columns, and some draw slot 0 larger as a title. Rows split their width equally among slots,
 * and an empty slot still keeps its share.
 */
package com.valralia.dynamic.ui.layouts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.valralia.designsystem.text.AppText
import com.valralia.dynamic.models.domain.screen.CardDefinitionUI
import com.valralia.dynamic.models.domain.screen.ControlUI
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

@Composable
fun Layout2Position(
    modifier: Modifier,
    cardDefinitionUI: CardDefinitionUI,
    controls: List<ControlUI>,
    jsonData: JsonElement,
) {
    // One row of slots 0 and 1; the caller's modifier goes on the row itself.
    PositionRow(listOf(0, 1), cardDefinitionUI, controls, jsonData, modifier)
}

@Composable
fun Layout3Position(
    modifier: Modifier,
    cardDefinitionUI: CardDefinitionUI,
    controls: List<ControlUI>,
    jsonData: JsonElement,
) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Slot 0 spans the width as a title, with slots 1 and 2 side by side beneath it.
        Position(0, cardDefinitionUI, controls, jsonData, isTitle = true)
        PositionRow(listOf(1, 2), cardDefinitionUI, controls, jsonData)
    }
}

@Composable
fun Layout4Position(
    modifier: Modifier,
    cardDefinitionUI: CardDefinitionUI,
    controls: List<ControlUI>,
    jsonData: JsonElement,
) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        PositionRow(listOf(0, 1), cardDefinitionUI, controls, jsonData)
        PositionRow(listOf(2, 3), cardDefinitionUI, controls, jsonData)
    }
}

@Composable
fun Layout5Position(
    modifier: Modifier,
    cardDefinitionUI: CardDefinitionUI,
    controls: List<ControlUI>,
    jsonData: JsonElement,
    isVertical: Boolean,
) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Vertical stacks slots 0 to 4 at body size. Horizontal puts slot 0 as a title over one
        // row of four.
        if (isVertical) {
            (0..4).forEach { Position(it, cardDefinitionUI, controls, jsonData) }
        } else {
            Position(0, cardDefinitionUI, controls, jsonData, isTitle = true)
            PositionRow(listOf(1, 2, 3, 4), cardDefinitionUI, controls, jsonData)
        }
    }
}

@Composable
fun Layout10Position(
    modifier: Modifier,
    cardDefinitionUI: CardDefinitionUI,
    controls: List<ControlUI>,
    jsonData: JsonElement,
) {
    // Steps 0, 2, 4, 6 and 8 give five rows of pairs, from (0, 1) through (8, 9).
    Column(modifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        (0 until 10 step 2).forEach { PositionRow(listOf(it, it + 1), cardDefinitionUI, controls, jsonData) }
    }
}

@Composable
private fun PositionRow(
    indices: List<Int>,
    cardDefinitionUI: CardDefinitionUI,
    controls: List<ControlUI>,
    jsonData: JsonElement,
    modifier: Modifier = Modifier,
) {
    Row(modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // weight(1f) gives every slot an equal share, so a row of four splits the width into
        // quarters, less the 8dp gaps.
        indices.forEach { Position(it, cardDefinitionUI, controls, jsonData, Modifier.weight(1f)) }
    }
}

/** The label and row value of the control at [index] of the card's positions; empty if none. */
@Composable
private fun Position(
    index: Int,
    cardDefinitionUI: CardDefinitionUI,
    controls: List<ControlUI>,
    jsonData: JsonElement,
    modifier: Modifier = Modifier,
    isTitle: Boolean = false,
) {
    val guid = cardDefinitionUI.positions.getOrNull(index)
    // A slot past the end of positions gives a null guid, which matches no control.
    val control = controls.firstOrNull { guid != null && it.sysColumnsGuid == guid }
    if (control == null) {
        // The empty Box still takes the modifier, so its weight keeps the row's other slots in
        // place.
        Box(modifier)
        return
    }
    // Strings drop their quotes, JSON null or a missing key shows as empty, and objects or arrays
    // show as JSON text.
    val value = when (val element = (jsonData as? JsonObject)?.get(control.name)) {
        null, JsonNull -> ""
        is JsonPrimitive -> element.content
        else -> element.toString()
    }
    Column(modifier) {
        AppText(text = control.label, style = MaterialTheme.typography.labelSmall)
        AppText(
            text = value,
            style = if (isTitle) MaterialTheme.typography.titleMedium else MaterialTheme.typography.bodyMedium,
        )
    }
}
