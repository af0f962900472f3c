/*
 * Replaces the whole error map in form state with the given one, so fields it lacks lose their
 * entries.
 */
package com.valralia.features.dynamic.form

import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

internal class FormIsValidIntent(
    private val errors: Map<String, Boolean>
) {

    suspend operator fun invoke(syntax: SimpleSyntax<FormState, FormEvent>) {
        syntax.reduce {
            state.copy(
                errors = errors
            )
        }
    }

}
