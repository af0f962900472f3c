/*
 * Reusable Compose widgets that dynamic screens and forms draw: a toolbar, a panel header, a
 * checkbox, typed date and date-time fields and a pick list. The input widgets do not store their
 * value: each shows the text it is given and reports edits through a callback, so the caller must
 * store the new value and pass it back. Date and date-time share one private text field that turns
 * blank input into null. The pick list keeps only its menu's open state.
 */
package com.valralia.dynamic.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.ArrowDropUp
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import com.valralia.designsystem.buttons.AppIconButton
import com.valralia.designsystem.text.AppText
import com.valralia.designsystem.text_field.AppTextField
import com.valralia.dynamic.models.domain.base.KeyValueUI

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppToolbar(
    title: String,
    toolbarUpActions: @Composable () -> Unit = {},
    toolbarActions: @Composable RowScope.() -> Unit = {},
) {
    TopAppBar(title = { Text(title) }, navigationIcon = toolbarUpActions, actions = toolbarActions)
}

/** A panel header; [headerStyle] names a typography: "headline", "label", else title. */
@Composable
fun ToolbarUIComponent(modifier: Modifier = Modifier, title: String, headerStyle: String = "") {
    val typography = MaterialTheme.typography
    // Lowercased first, so "Headline" or "LABEL" also match. Any other text falls to titleMedium.
    val style = when (headerStyle.lowercase()) {
        "headline" -> typography.headlineSmall
        "label" -> typography.labelLarge
        else -> typography.titleMedium
    }
    AppText(text = title, modifier = modifier, style = style)
}

/** A checkbox whose state is [text] parsed as a boolean; the whole row toggles it. */
@Composable
fun CheckBoxUIComponent(
    text: String,
    label: String,
    readOnly: Boolean,
    isError: Boolean,
    required: Boolean,
    onValueChange: (Boolean) -> Unit,
) {
    // String.toBoolean is true only for "true" in any letter case, so "1", "yes" or blank leave
    // the box unchecked.
    val checked = text.toBoolean()
    // The toggleable row owns the click and the checkbox semantics, so tapping the label also
    // flips the value. The callback receives the negated state.
    Row(
        modifier = Modifier.toggleable(
            value = checked,
            enabled = !readOnly,
            role = Role.Checkbox,
            onValueChange = onValueChange,
        ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null onCheckedChange makes the box display-only, so the box and the row do not both
        // handle a click.
        Checkbox(checked = checked, onCheckedChange = null, enabled = !readOnly)
        Text(
            text = if (required) "$label *" else label,
            color = if (isError) MaterialTheme.colorScheme.error else Color.Unspecified,
        )
    }
}

/** A date typed as YYYY-MM-DD; blank or cleared reports null. */
@Composable
fun DateUIComponent(
    text: String,
    label: String,
    readOnly: Boolean,
    isError: Boolean,
    required: Boolean,
    onValueChange: (String?) -> Unit,
) = DateField(text, "$label (YYYY-MM-DD)", readOnly, isError, required, onValueChange)

/** A date and time typed as YYYY-MM-DD HH:MM; blank or cleared reports null. */
@Composable
fun DateTimeUIComponent(
    text: String,
    label: String,
    readOnly: Boolean,
    isError: Boolean,
    required: Boolean,
    onValueChange: (String?) -> Unit,
) = DateField(text, "$label (YYYY-MM-DD HH:MM)", readOnly, isError, required, onValueChange)

@Composable
private fun DateField(
    text: String,
    label: String,
    readOnly: Boolean,
    isError: Boolean,
    required: Boolean,
    onValueChange: (String?) -> Unit,
) {
    // The clear button appears only when the field is editable and holds text. It reports null
    // rather than an empty string, and so does typing only spaces, so callers see one empty value.
    AppTextField(
        text = text,
        label = label,
        readOnly = readOnly,
        isError = isError,
        required = required,
        trailingIcon = if (readOnly || text.isEmpty()) null else {
            { AppIconButton(icon = Icons.Default.Clear, contentDescription = "Clear") { onValueChange(null) } }
        },
        onValueChange = { onValueChange(it.ifBlank { null }) },
    )
}

/**
 * A pick list; [text] is the selected item's key and the field shows its value. A click anywhere
 * on the field opens the menu; "Clear" reports null.
 */
@Composable
fun DropDownUIComponent(
    text: String,
    label: String,
    required: Boolean,
    isError: Boolean,
    placeholderText: String,
    items: List<KeyValueUI>,
    onValueChange: (KeyValueUI?) -> Unit,
) {
    // Only the menu's open state is kept here; the selected key comes from the caller on each
    // draw.
    var expanded by remember { mutableStateOf(false) }
    // Shows the item value for the selected key. A key missing from items is shown as-is: text "7"
    // with no item keyed "7" displays 7.
    val shown = items.firstOrNull { it.key == text }?.value ?: text
    Box {
        AppTextField(
            text = shown,
            label = label.ifBlank { placeholderText },
            readOnly = true,
            isError = isError,
            required = required,
            trailingIcon = {
                Icon(if (expanded) Icons.Default.ArrowDropUp else Icons.Default.ArrowDropDown, contentDescription = null)
            },
            onValueChange = {},
        )
        // Covers the field so a click opens the menu instead of focusing the text.
        Box(Modifier.matchParentSize().clickable { expanded = true })
        // The menu is anchored to the outer Box, so it opens under the field. Dismissing it only
        // closes it and reports nothing.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Clear is offered only when something is selected, and it reports null instead of an
            // item.
            if (text.isNotEmpty()) {
                DropdownMenuItem(text = { Text("Clear") }, onClick = {
                    expanded = false
                    onValueChange(null)
                })
            }
            // Picking an item closes the menu before reporting. The whole item is passed, so the
            // caller gets both key and value.
            items.forEach { item ->
                DropdownMenuItem(text = { Text(item.value) }, onClick = {
                    expanded = false
                    onValueChange(item)
                })
            }
        }
    }
}
