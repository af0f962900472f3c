/*
 * Applies one field update to the view model's value maps, resets that field's error flag in form
 * state, then lets linked fields react.
 */
package com.valralia.features.dynamic.form

import com.valralia.dynamic.ext.addParameterPrefix
import com.valralia.dynamic.ui.content.models.FormUpdateParams

import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

internal class ChangeFieldValueIntent(
    private val update: FormUpdateParams,
    private val viewModel: FormViewModel
) {

    suspend operator fun invoke(syntax: SimpleSyntax<FormState, FormEvent>) {
        // The view model maps are keyed by the prefixed name, while the state's error map uses the
        // raw name.
        val name = update.name.addParameterPrefix()
        update.stringValue?.let {
            viewModel.stringValueMap[name] = it
        }
        // Image updates fill only the image map and return early, leaving errors and linked fields
        // untouched; with no image, only the display string is kept.
        if (update.isImage) {
            val image = update.image ?: return
            viewModel.formImageValues[name] = image
            return
        }
        viewModel.formValues[name] = update.value
        // Reduces only when the field already has an error entry, setting it to false, so {a=true,
        // b=true} becomes {a=false, b=true}.
        if (syntax.state.errors[update.name] != null) {
            syntax.reduce {
                state.copy(
                    errors = state.errors.map { (k, v) ->
                        if (k == update.name) k to false
                        else k to v
                    }.toMap()
                )
            }
        }
        viewModel.checkLinkedFields(update)
    }

}
