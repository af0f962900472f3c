/*
 * Side effect the screen model posts when every required parameter has a value.
 */
package com.valralia.features.dynamic.parameters

sealed interface ScreenParametersEvent {
    object Success: ScreenParametersEvent
}
