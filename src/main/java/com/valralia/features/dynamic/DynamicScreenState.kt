/*
 * Holds the loaded screen and derives offline facts from it: offline mode reads the global app
 * config on each access, and the offline table guid comes from the first panel with a non-blank
 * one, or is empty when there is none.
 */
package com.valralia.features.dynamic

import com.valralia.dynamic.configs.DynamicAppConfigManager
import com.valralia.dynamic.models.domain.screen.ScreenUI

data class DynamicScreenState(
    val screen: ScreenUI,
) {
    val offlineMode: Boolean get() = DynamicAppConfigManager.configsValue.offlineMode

    /** The offline main table of the first panel that has one. */
    val offlineMainTableSysObjectsGuid: String
        get() = screen.panels.map { it.screenPanelItem.offlineMainTableSysObjectsGuid }.firstOrNull { it.isNotBlank() }.orEmpty()

    val hasOfflineMainTable: Boolean get() = offlineMainTableSysObjectsGuid.isNotBlank()

    companion object {
        val initState = DynamicScreenState(
            screen = ScreenUI.default
        )
    }
}
