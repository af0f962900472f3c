package com.valralia.features.dynamic

import com.valralia.core.architecture.BaseScreenModel
import com.valralia.dynamic.domain.usecase.screen.LoadScreenUseCase
import com.valralia.dynamic.models.domain.screen.ScreensParameterUI
import com.valralia.dynamic.ui.content.custom.CustomContainerManager
import org.koin.core.component.inject
import org.orbitmvi.orbit.syntax.simple.intent

class DynamicScreenViewModel : BaseScreenModel<DynamicScreenState, DynamicScreenEvent>(DynamicScreenState.initState) {

    private val loadScreenUseCase: LoadScreenUseCase by inject()

    val customContainerManager: CustomContainerManager by inject()

    /**
     * Arguments pass unchanged into LoadScreenUseCase.Params; a blank offline guid and empty
     * parameter list are the defaults.
     */
    fun loadScreen(
        screenId: String,
        actionFlagGuid: String,
        screenParameterValues: String,
        offlineMainTableSysObjectsGuid: String = "",
        screenParameters: List<ScreensParameterUI> = emptyList()
    ) = intent {
        // No failure handler is passed, so state changes only on success and otherwise keeps the
        // previous screen.
        launchOperation(
            {
                loadScreenUseCase(
                    LoadScreenUseCase.Params(
                        screenId = screenId,
                        actionFlagGuid = actionFlagGuid,
                        screenParameterValues = screenParameterValues,
                        offlineMainTableSysObjectsGuid = offlineMainTableSysObjectsGuid,
                        screenParameters = screenParameters
                    )
                )
            },
            success = { screen -> reduceLocal { state.copy(screen = screen) } }
        )
    }
}
