/*
 * Hands a form field definition and its raw value to the view model's QR info use case on the
 * given scope; CallQueryIntent launches it and reads the key/value result.
 */
package com.valralia.features.dynamic.form

import com.valralia.dynamic.domain.usecase.screen.LoadQRInfoUseCase
import com.valralia.dynamic.models.domain.screen.form.FormDefinitionUI

import kotlinx.coroutines.CoroutineScope

internal class CallQueryLoader(
    private val viewModel: FormViewModel,
    private val formDefinitionUI: FormDefinitionUI,
    private val value: String
) {

    suspend operator fun invoke(scope: CoroutineScope) =
        viewModel.loadQRInfoUseCase(
            scope,
            LoadQRInfoUseCase.Params(
                formDefinitionUI,
                value
            )
        )
}
