/*
 * Loads items for a linked form field through the view model's use case, sending every current
 * form value as a name and text parameter pair.
 */
package com.valralia.features.dynamic.form

import com.valralia.dynamic.data.mapper.screensParameterPair
import com.valralia.dynamic.domain.usecase.screen.LoadFormItemsUseCase
import com.valralia.dynamic.models.domain.screen.form.FormDefinitionUI

import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

internal class LinkedFieldsLoader(
    private val viewModel: FormViewModel,
    private val linkedFormDefinition: FormDefinitionUI
) {

    suspend operator fun invoke(scope: CoroutineScope) =
        viewModel.loadFormItemsUseCase(
            scope,
            LoadFormItemsUseCase.Params(
                linkedFormDefinition,
                viewModel.formValues.map {
                    // A null value or JSON null is sent as an empty string, and a JSON string is
                    // sent as its unquoted content.
                    screensParameterPair(
                        it.key,
                        it.value?.jsonPrimitive?.contentOrNull.orEmpty()
                    )
                }
            )
        )

}
