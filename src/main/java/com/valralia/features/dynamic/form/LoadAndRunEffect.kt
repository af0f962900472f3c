/*
 * Prepares a button's task parameters and starts the task through LoadAndRunTask. On success it
 * passes the same parameters and a generated id to the view model's button handling, which is
 * given posting NavBack as its completion step.
 */
package com.valralia.features.dynamic.form

import com.valralia.core.kt.encodeElement
import com.valralia.dynamic.data.mapper.toRequest
import com.valralia.dynamic.models.domain.screen.ButtonUI
import com.valralia.dynamic.models.domain.screen.ScreensParameterUI
import kotlin.uuid.Uuid
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax

internal class LoadAndRunEffect(
    private val viewModel: FormViewModel,
    private val action: ButtonUI,
    private val screenParameters: List<ScreensParameterUI>,
) {
    /**
     * first throws NoSuchElementException when no screen parameter holds a GUID, so this effect
     * needs at least one.
     */
    operator fun invoke(syntax: SimpleSyntax<FormState, FormEvent>) {
        // the screen parameter whose value is a GUID
        val param = screenParameters.first { with(viewModel) { it.paramValue.isGuid() } }
        // One id is made per invocation. It is used both for the substitution below and by
        // handleButtonAction, so the created task and the follow-up action see the same value.
        val newGuid = Uuid.random().toString()
        val mappedParameters = action.parameters.map { actionParameter ->
            val item = actionParameter.toRequest(viewModel.formValues[actionParameter.param])
            // Only a request item named like the GUID parameter and still holding the encoded
            // DEFAULT_GUID is replaced. For example, if param is named X, an item X with that
            // default value gets the encoded newGuid, while X with any other value, or any other
            // name, is left unchanged.
            if (item.parameterName == param.paramName && item.parameterValue == viewModel.DEFAULT_GUID.encodeElement())
                item.copy(parameterValue = newGuid.encodeElement())
            else item
        }
        // create new task and handle the button action once it completes
        viewModel.launchOperation(
            block = { LoadAndRunTask(viewModel, action, mappedParameters)(this) },
            onSuccess = {
                viewModel.handleButtonAction(
                    action = action,
                    screenParameters = screenParameters,
                    mappedParameters = mappedParameters,
                    onCompleted = {
                        viewModel.postSideEffectLocal(FormEvent.NavBack)
                    },
                    newGuid = newGuid
                )
            }
        )
    }
}
