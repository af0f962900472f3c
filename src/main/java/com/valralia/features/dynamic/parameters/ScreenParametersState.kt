/*
 * Immutable screen state pairing the parameter list with a map from list index to whether that
 * entry failed validation; it starts empty.
 */
package com.valralia.features.dynamic.parameters

import com.valralia.dynamic.models.domain.screen.ScreensParameterUI

data class ScreenParametersState(
    val screenParameters: List<ScreensParameterUI>,
    val errors: Map<Int, Boolean>
) {
    companion object {
        val initState = ScreenParametersState(
            screenParameters = emptyList(),
            errors = emptyMap()
        )
    }
}
