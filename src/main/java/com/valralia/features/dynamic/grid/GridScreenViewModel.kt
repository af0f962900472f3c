/*
 * Turns clicks on a grid panel's buttons and events into navigation side effects, and pushes a
 * DynamicScreen for each. Both handlers run as orbit intents: an OpenScreen action type posts a
 * NavToScreen with the target screen, the flag guid and JSON-encoded parameters, and any other
 * type calls setError. observeNavigation must already be collecting for posted events to reach the
 * navigator.
 */
package com.valralia.features.dynamic.grid

import cafe.adriel.voyager.navigator.Navigator
import com.valralia.core.architecture.BaseScreenModel
import com.valralia.dynamic.ext.params
import com.valralia.dynamic.ext.toScreenParameter
import com.valralia.dynamic.models.domain.screen.ButtonUI
import com.valralia.dynamic.models.domain.screen.EventUI
import com.valralia.dynamic.models.domain.screen.PanelItemUI
import com.valralia.dynamic.models.domain.screen.ScreensParameterUI
import com.valralia.dynamic.models.enums.ActionType
import com.valralia.features.dynamic.DynamicScreen
import kotlinx.coroutines.Job
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import org.orbitmvi.orbit.syntax.simple.intent
import org.orbitmvi.orbit.syntax.simple.postSideEffect

class GridScreenViewModel(
    private val panel: PanelItemUI
) : BaseScreenModel<Any, GridEvent>(Any()) {

    /**
     * Button clicks pass no offline guid, so NavToScreen keeps its empty default, and the
     * parameters come only from the button itself.
     */
    fun onClickPanelButton(action: ButtonUI): Job = intent {
        if(action.actionTypesGuid == ActionType.OpenScreen.actionType) {
            postSideEffect(
                GridEvent.NavToScreen(
                    action.actionValue,
                    action.actionFlagsGuid,
                    Json.encodeToString(action.parameters.toScreenParameter())
                )
            )
        } else {
            setError("Action Not Found")
        }
    }

    /**
     * Parameters are built from the event together with info and screenParameters, and the panel's
     * offline table guid is forwarded to the next screen.
     */
    fun onClick(event: EventUI, info: JsonElement, screenParameters: List<ScreensParameterUI>): Job = intent {
        if (event.actionTypesGuid == ActionType.OpenScreen.actionType) {
            postSideEffect(GridEvent.NavToScreen(
                event.actionValue,
                event.actionFlagsGuid,
                Json.encodeToString(event.params(info, screenParameters)),
                panel.screenPanelItem.offlineMainTableSysObjectsGuid
            ))
        } else {
            setError("Action Not Found")
        }
    }

    /** Opens the screen of each NavToScreen event. */
    suspend fun observeNavigation(navigator: Navigator) {
        // collect keeps the caller suspended while the flow is active, so this call needs its own
        // long-lived coroutine.
        sideEffectFlow.collect {
            when (it) {
                is GridEvent.NavToScreen -> navigator.push(
                    DynamicScreen(it.screenId, it.actionFlagId, it.screenParameterValues, it.offlineMainTableSysObjectsGuid)
                )
            }
        }
    }
}
