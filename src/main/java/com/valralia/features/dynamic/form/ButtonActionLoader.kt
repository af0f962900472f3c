/*
 * Bundles a button action with its screen and mapped task parameters and a new identifier, and
 * runs the view model's offline action use case on the caller's scope.
 */
package com.valralia.features.dynamic.form

import com.valralia.dynamic.domain.usecase.offline.OfflineActionUseCase
import com.valralia.dynamic.models.domain.screen.ButtonUI
import com.valralia.dynamic.models.domain.screen.ScreensParameterUI
import com.valralia.dynamic.models.domain.screen.TaskParameterUI

import kotlinx.coroutines.CoroutineScope

internal class ButtonActionLoader(
    private val viewModel: FormViewModel,
    private val action: ButtonUI,
    private val screenParameters: List<ScreensParameterUI>,
    private val mappedParameters: List<TaskParameterUI>,
    private val newGuid: String
) {

    /**
     * The display-string map and first panel JSON entry are read when invoked, not when built; the
     * entry is null if there is no panel or its data is empty.
     */
    suspend operator fun invoke(scope: CoroutineScope) =
        viewModel.offlineActionUseCase(
            scope,
            OfflineActionUseCase.Params(
                action,
                screenParameters,
                mappedParameters,
                viewModel.stringValueMap,
                viewModel.panel?.jsonData?.firstOrNull(),
                newGuid
            )
        )

}
