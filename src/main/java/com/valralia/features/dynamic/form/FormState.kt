/*
 * Form error flags keyed by string, starting with an empty map.
 */
package com.valralia.features.dynamic.form

internal data class FormState(val errors: Map<String, Boolean>) {
    companion object {
        val InitState = FormState(
            errors = emptyMap()
        )
    }
}
