package com.valralia.features.dynamic

import com.valralia.dynamic.models.domain.screen.ButtonUI

/**
 * Side effects of the screen model: NavToScreen opens another dynamic screen.
 */
sealed interface DynamicScreenEvent {
    class NavToScreen(
        val screenId: String,
        val actionFlagId: String,
        val screenParameterValues: String
    ) : DynamicScreenEvent
}

/** What the user does on a dynamic screen. */
sealed interface DynamicEvent {
    sealed interface ToolbarAction : DynamicEvent {
        data class ButtonMenuItemClicked(val item: ButtonUI) : ToolbarAction
    }

    data class ChartLoadClicked(val graphId: String) : DynamicEvent
}
