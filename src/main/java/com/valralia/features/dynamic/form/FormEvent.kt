/*
 * Actions a form screen emits: go back, update one panel, or open another screen.
 */
package com.valralia.features.dynamic.form

import com.valralia.dynamic.models.domain.screen.PanelItemUI

sealed interface FormEvent {
    data object NavBack : FormEvent
    data class UpdateForm(
        val panel: PanelItemUI,
    ) : FormEvent
    /**
     * Plain class, so instances compare by identity.
     */
    class NavToScreen(
        val screenId: String,
        val actionFlagId: String,
        val screenParameterValues: String
    ): FormEvent
}
