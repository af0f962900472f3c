package com.valralia.features.dynamic

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen

/**
 * Voyager identifies screens by key, so two instances sharing screenId but differing in other
 * arguments count as one screen.
 */
class DynamicScreen(
    private val screenId: String,
    private val actionFlagId: String,
    private val screenParameterValues: String,
    private val offlineMainTableSysObjectsGuid: String = "",
) : Screen {
    override val key: String = screenId

    @Composable
    override fun Content() {
        DynamicScreenContent(
            screenId = screenId,
            actionFlagId = actionFlagId,
            screenParameterValues = screenParameterValues,
            offlineMainTableSysObjectsGuid = offlineMainTableSysObjectsGuid,
        )
    }
}
