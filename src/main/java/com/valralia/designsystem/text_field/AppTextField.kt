/*
 * Wraps Material's OutlinedTextField, fixed to full width and single-line input.
 */
package com.valralia.designsystem.text_field

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** A full-width single-line outlined field; a required field's label ends with " *". */
@Composable
fun AppTextField(
    text: String,
    label: String = "",
    readOnly: Boolean = false,
    isError: Boolean = false,
    required: Boolean = false,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    trailingIcon: (@Composable () -> Unit)? = null,
    onValueChange: (String) -> Unit,
) {
    // An empty label passes null, so no label is drawn. For example, label "Name" with required
    // set shows "Name *". A read-only field still shows its value but takes no edits.
    OutlinedTextField(
        value = text,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = if (label.isEmpty()) null else {
            { Text(if (required) "$label *" else label) }
        },
        readOnly = readOnly,
        isError = isError,
        singleLine = true,
        keyboardOptions = keyboardOptions,
        trailingIcon = trailingIcon,
    )
}
