/*
 * Keeps the screen's parameter list and per-index error flags in Orbit state. setParams fills the
 * list once, setParam edits one value and clears that index's error, and save checks every entry,
 * stores the error map and posts Success only when no entry fails.
 */
package com.valralia.features.dynamic.parameters

import com.valralia.core.architecture.BaseScreenModel
import com.valralia.dynamic.models.domain.screen.ScreensParameterUI
import kotlinx.coroutines.Job
import org.orbitmvi.orbit.blockingIntent
import org.orbitmvi.orbit.syntax.simple.intent
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce

class ScreenParametersScreenModel :
    BaseScreenModel<ScreenParametersState, ScreenParametersEvent>(ScreenParametersState.initState) {

    // Parameters are only taken once; later calls keep the current values.
    fun setParams(screenParameters: List<ScreensParameterUI>): Job = intent {
        if (state.screenParameters.isNotEmpty()) return@intent
        reduce {
            state.copy(screenParameters = screenParameters)
        }
    }

    /**
     * An index outside the list changes no item but still adds a false entry for that index to the
     * error map.
     */
    fun setParam(index: Int, value: String) = blockingIntent {
        reduce {
            val list = state.screenParameters.mapIndexed() { idx, item ->
                if (index == idx)
                    item.copy(paramValue = value)
                else
                    item
            }
            val map = state.errors.toMutableMap()
            map[index] = false

            state.copy(screenParameters = list, errors = map)
        }
    }


    fun save(): Job = intent {
        // A required parameter with a blank value is an error.
        val errors = state.screenParameters.mapIndexed { index, item ->
            val error = item.isRequired && item.paramValue.isBlank()
            Pair(index, error)
        }.toMap()

        intent {
            reduce {
                state.copy(errors = errors)
            }
        }

        // Example: a required blank value at index 1 gives {0=false, 1=true}, so no Success is
        // posted; an empty list gives an empty map, which counts as valid.
        val isValid = errors.all { !it.value }
        if (isValid) postSideEffect(ScreenParametersEvent.Success)

    }


}
