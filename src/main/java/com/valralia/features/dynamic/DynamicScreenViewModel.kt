/*
 * A screen model that loads a dynamic screen through a use case and turns toolbar menu clicks into
 * navigation side effects. loadScreen runs inside an Orbit intent: launchOperation wraps the use
 * case call and, on success, replaces only the screen in the state. onEvent either posts a
 * NavToScreen effect or passes chart load requests to the injected custom container manager.
 */
package com.valralia.features.dynamic

import com.valralia.core.architecture.BaseScreenModel
import com.valralia.dynamic.domain.usecase.screen.LoadScreenUseCase
import com.valralia.dynamic.ext.toScreenParameter
import com.valralia.dynamic.models.domain.screen.ScreensParameterUI
import com.valralia.dynamic.models.enums.ActionType
import com.valralia.dynamic.ui.content.custom.CustomContainerManager
import kotlinx.serialization.json.Json
import org.koin.core.component.inject
import org.orbitmvi.orbit.syntax.simple.intent

class DynamicScreenViewModel : BaseScreenModel<DynamicScreenState, DynamicScreenEvent>(DynamicScreenState.initState) {

    private val loadScreenUseCase: LoadScreenUseCase by inject()

    val customContainerManager: CustomContainerManager by inject()

    /**
     * screenParameters is empty on a normal load; the result listener passes the list edited in
     * the parameters sheet.
     */
    fun loadScreen(
        screenId: String,
        actionFlagGuid: String,
        screenParameterValues: String,
        offlineMainTableSysObjectsGuid: String = "",
        screenParameters: List<ScreensParameterUI> = emptyList()
    ) = intent {
        // Only a success handler is given here, so the state's screen changes only when a load
        // succeeds.
        launchOperation(
            {
                loadScreenUseCase(
                    this,
                    LoadScreenUseCase.Params(
                        screenId = screenId,
                        actionFlagGuid = actionFlagGuid,
                        screenParameterValues = screenParameterValues,
                        offlineMainTableSysObjectsGuid = offlineMainTableSysObjectsGuid,
                        screenParameters = screenParameters
                    )
                )
            },
            onSuccess = { screen -> reduceLocal { state.copy(screen = screen) } }
        )
    }

    /** A menu item runs its button's action; a load-graph action goes to the custom content's handler. */
    fun onEvent(event: DynamicEvent) {
        when (event) {
            is DynamicEvent.ToolbarAction.ButtonMenuItemClicked -> with(event.item) {
                // actionValue becomes the target screen id, and the button's parameters are
                // serialized to JSON as the new screen's parameter values; any other action type
                // reports an error instead of navigating.
                if (actionTypesGuid == ActionType.OpenScreen.actionType) {
                    postSideEffectLocal(
                        DynamicScreenEvent.NavToScreen(
                            actionValue,
                            actionFlagsGuid,
                            Json.encodeToString(parameters.toScreenParameter())
                        )
                    )
                } else {
                    setError("Action Not Found")
                }
            }
            is DynamicEvent.ChartLoadClicked -> customContainerManager.onLoadGraph(event.graphId)
        }
    }
}
