/*
 * Draws one dynamic form field and keeps the text it currently shows. The starting text comes from
 * the row's JSON for the field's column, or from the column default when that key is absent, and
 * it is rebuilt whenever the row or the field name changes. Each field kind maps to a widget from
 * the components package. Text, checkbox and date edits go to onChangeValue as FormUpdateParams; a
 * pick-list edit sends the chosen key as value and its label as stringValue; an image sends its
 * bytes as base64.
 */
package com.valralia.dynamic.ui.content

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.KeyboardType
import com.valralia.core.kt.encodeElement
import com.valralia.designsystem.buttons.AppIconButton
import com.valralia.designsystem.text.AppText
import com.valralia.designsystem.text_field.AppTextField
import com.valralia.dynamic.models.domain.screen.form.FormDefinitionUI
import com.valralia.dynamic.models.enums.FormType
import com.valralia.dynamic.ui.components.CheckBoxUIComponent
import com.valralia.dynamic.ui.components.DateTimeUIComponent
import com.valralia.dynamic.ui.components.DateUIComponent
import com.valralia.dynamic.ui.components.DropDownUIComponent
import com.valralia.dynamic.ui.content.models.FormUpdateParams
import java.io.File
import java.util.Base64
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** One form field, drawn by its form type; every edit is reported through [onChangeValue]. */
@Composable
fun DynamicFormContent(
    jsonData: JsonElement? = null,
    formDefinition: FormDefinitionUI,
    hasError: Boolean,
    onChangeValue: (FormUpdateParams) -> Unit,
    callQuery: (String, FormDefinitionUI, (String) -> Unit) -> Unit,
) {
    val name = formDefinition.name
    val label = formDefinition.label.ifBlank { name }
    val required = formDefinition.isRequired
    // Keyed on jsonData and name, so a new row or a different field replaces any typed text with
    // the fresh initial value.
    var text by remember(jsonData, name) { mutableStateOf(initialText(jsonData, formDefinition)) }
    // Keeps the local text and the reported value in step. stringValue carries the raw text beside
    // its encoded form.
    val changeText: (String) -> Unit = {
        text = it
        onChangeValue(FormUpdateParams(name, value = it.encodeElement(), stringValue = it))
    }
    // A cleared date reports null for both value and stringValue, while the field shows empty
    // text.
    val changeDate: (String?) -> Unit = {
        text = it.orEmpty()
        onChangeValue(FormUpdateParams(name, value = it?.encodeElement(), stringValue = it))
    }
    when (formDefinition.formType) {
        FormType.TEXT_FIELD, FormType.NUMBER, FormType.INTEGER -> AppTextField(
            text = text,
            label = label,
            isError = hasError,
            required = required,
            keyboardOptions = KeyboardOptions(
                keyboardType = when (formDefinition.formType) {
                    FormType.NUMBER -> KeyboardType.Decimal
                    FormType.INTEGER -> KeyboardType.Number
                    else -> KeyboardType.Text
                },
            ),
            onValueChange = changeText,
        )

        FormType.DROPDOWN -> DropDownUIComponent(
            text = text,
            label = label,
            required = required,
            isError = hasError,
            placeholderText = label,
            items = formDefinition.items,
        ) { item ->
            text = item?.key.orEmpty()
            // Stores the key as the field's text but reports the item's value as stringValue.
            // Clear reports null for both and empties the text.
            onChangeValue(FormUpdateParams(name, value = item?.key?.encodeElement(), stringValue = item?.value))
        }

        FormType.CHECKBOX -> CheckBoxUIComponent(text, label, readOnly = false, hasError, required) {
            // Reports "true" or "false", which the checkbox parses back on the next draw.
            changeText(it.toString())
        }

        FormType.DATE -> DateUIComponent(text, label, readOnly = false, hasError, required, changeDate)
        FormType.DATETIME -> DateTimeUIComponent(text, label, readOnly = false, hasError, required, changeDate)

        FormType.QR -> Column {
            // The lookup result lives only here and is cleared when the row or the field changes.
            var shown by remember(jsonData, name) { mutableStateOf("") }
            AppTextField(
                text = text,
                label = label,
                isError = hasError,
                required = required,
                trailingIcon = {
                    AppIconButton(icon = Icons.Default.Search, contentDescription = "Look up") {
                        // Sends the typed text with the definition. The callback fills the
                        // read-only field below with whatever the query returns.
                        callQuery(text, formDefinition) { shown = it }
                    }
                },
                onValueChange = { text = it },
            )
            AppTextField(text = shown, readOnly = true, onValueChange = {})
        }

        // Stands in for an image picker: an existing file's bytes are sent as base64.
        FormType.IMAGE -> AppTextField(
            text = text,
            label = "$label (image file)",
            isError = hasError,
            required = required,
        ) { path ->
            text = path
            val file = File(path)
            // Reports only when the path names an existing regular file; any other text just
            // updates the field.
            if (file.isFile) {
                val image = Base64.getEncoder().encodeToString(file.readBytes())
                onChangeValue(FormUpdateParams(name, value = null, isImage = true, image = image))
            }
        }

        FormType.NONE -> AppText(text = label)
    }
}

private fun initialText(jsonData: JsonElement?, formDefinition: FormDefinitionUI): String {
    // A missing key, or jsonData that is not an object, falls back to columnDefault or to empty
    // text.
    val element = (jsonData as? JsonObject)?.get(formDefinition.name) ?: return formDefinition.columnDefault.orEmpty()
    // Primitives give their content without quotes, so {"qty": 5} gives "5". JSON null, objects
    // and arrays give empty text.
    return (element as? JsonPrimitive)?.contentOrNull.orEmpty()
}
