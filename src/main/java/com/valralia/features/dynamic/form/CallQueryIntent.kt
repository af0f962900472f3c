/*
 * Turns a raw query value into a key/value pair through CallQueryLoader, then writes the result to
 * the on-screen text via update and to the view model's stored field value.
 */
package com.valralia.features.dynamic.form

import com.valralia.core.kt.encodeElement
import com.valralia.dynamic.models.domain.screen.form.FormDefinitionUI
import com.valralia.dynamic.ui.content.models.FormUpdateParams

import kotlin.text.isBlank

internal class CallQueryIntent(
    private val value: String,
    private val update: (String) -> Unit,
    private val viewModel: FormViewModel,
    private val formDefinitionUI: FormDefinitionUI
) {

    operator fun invoke() {
        // Blank or whitespace-only input clears the text and stores null for both the value and
        // its display string, without any lookup.
        if (value.isBlank()) {
            update("")
            viewModel.changeFieldValue(FormUpdateParams(formDefinitionUI.name, null, stringValue = null))
        } else {
            // On success the key is stored encoded as the field value and the pair's value as its
            // display string; no failure handler is passed here.
            viewModel.launchOperation(
                CallQueryLoader(viewModel, formDefinitionUI, value)::invoke,
                onSuccess = { keyValue ->
                    update(keyValue.value)
                    viewModel.changeFieldValue(
                        FormUpdateParams(
                            formDefinitionUI.name,
                            value = keyValue.key.encodeElement(),
                            stringValue = keyValue.value
                        )
                    )
                }
            )
        }
    }

}
