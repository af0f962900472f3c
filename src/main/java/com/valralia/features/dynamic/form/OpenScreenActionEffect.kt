package com.valralia.features.dynamic.form

import com.valralia.dynamic.ext.toScreenParameter
import com.valralia.dynamic.models.domain.screen.ButtonUI
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect

/**
 * Turns the button into a NavToScreen side effect. The button's actionValue becomes the screen id
 * and actionFlagsGuid the action flag id.
 */
internal class OpenScreenActionEffect(
    private val action: ButtonUI
) {
    suspend operator fun invoke(syntax: SimpleSyntax<FormState, FormEvent>) {
        val screenParameters = action.parameters.toScreenParameter()

        // Parameters are encoded to a JSON string so they travel with navigation as text.
        syntax.postSideEffect(
            FormEvent.NavToScreen(
                screenId = action.actionValue,
                actionFlagId = action.actionFlagsGuid,
                screenParameterValues = Json.encodeToString(screenParameters)
            )
        )
    }
}
