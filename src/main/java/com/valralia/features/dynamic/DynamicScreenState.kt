package com.valralia.features.dynamic

import com.valralia.dynamic.models.domain.screen.ScreenUI

data class DynamicScreenState(
    val screen: ScreenUI,
) {
    companion object {
        /**
         * One shared instance: every model starts from ScreenUI.default until a load succeeds.
         */
        private val InitState = DynamicScreenState(
            screen = ScreenUI.default
        )

        val initState: DynamicScreenState
            get() = InitState
    }
}
