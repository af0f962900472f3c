package com.valralia.features.dynamic.form

import com.valralia.dynamic.ext.toScreenParameter
import com.valralia.dynamic.models.domain.screen.ButtonUI
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect

/**
 * Turns the button into a NavToScreen side effect. The button's actionValue becomes the screen
 * title and actionFlagsGuid the screen GUID.
 */
internal class OpenScreenActionEffect(
    private val action: ButtonUI
) {
    suspend operator fun invoke(intent: SimpleSyntax<FormState, FormEvent>) {
        val screenTitle = action.actionValue
        val screenGuid = action.actionFlagsGuid

        val screenParameters = action.parameters.toScreenParameter()

        // Parameters are encoded to a JSON string so they travel with navigation as text.
        val sideEffect = FormEvent.NavToScreen(
            screenId = screenTitle,
            actionFlagId = screenGuid,
            screenParameterValues = Json.encodeToString(screenParameters)
        )

        intent.postSideEffect(sideEffect)
    }
}
