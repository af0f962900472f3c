/*
 * Defines the grid's one side-effect type, a navigation request whose offline table guid defaults
 * to empty.
 */
package com.valralia.features.dynamic.grid

sealed interface GridEvent {
    class NavToScreen(
        val screenId: String,
        val actionFlagId: String,
        val screenParameterValues: String,
        val offlineMainTableSysObjectsGuid: String = ""
    ) : GridEvent
}
