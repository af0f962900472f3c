/*
 * Turns a card click into a one-shot navigation event. onClick runs inside an Orbit intent. For an
 * open-screen action it posts NavToScreen, with the event's parameters built from the card data
 * and serialized to JSON. Any other action is reported through setError. The state is a bare Any
 * and is never changed, so only side effects and errors leave this model.
 */
package com.valralia.features.dynamic.card

import com.valralia.core.architecture.BaseScreenModel
import com.valralia.dynamic.ext.params
import com.valralia.dynamic.models.domain.screen.EventUI
import com.valralia.dynamic.models.domain.screen.ScreensParameterUI
import com.valralia.dynamic.models.enums.ActionType
import kotlinx.coroutines.Job
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import org.orbitmvi.orbit.syntax.simple.intent
import org.orbitmvi.orbit.syntax.simple.postSideEffect

class CardScreenViewModel : BaseScreenModel<Any, CardScreenEvent>(Any()) {

    /**
     * Returns the intent's Job, so a caller can wait for or cancel the click handling.
     */
    fun onClick(
        event: EventUI,
        info: JsonElement,
        screenParameters: List<ScreensParameterUI>,
    ): Job = intent {
        // The action type guid is compared with OpenScreen's; actionValue then serves as the
        // target screen id.
        if (event.actionTypesGuid == ActionType.OpenScreen.actionType) {
            postSideEffect(
                CardScreenEvent.NavToScreen(
                    screenId = event.actionValue,
                    actionFlagId = event.actionFlagsGuid,
                    screenParameterValues = Json.encodeToString(
                        event.params(
                            info = info,
                            screenParameters = screenParameters
                        )
                    )
                )
            )
        } else {
            // Every other action type ends here, with no side effect posted.
            setError("Action Not Found")
        }
    }
}
