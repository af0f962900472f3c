/*
 * Shows a bottom-sheet form for editing a list of screen parameters, with one input per parameter
 * chosen by its form type, and hands the edited list back to whoever opened the sheet. The screen
 * holds the incoming list and a result key. The screen model holds the working copy, the per-index
 * error flags and the save step. On first composition the list is pushed into the model, and each
 * edit is written back by index through setParam. Save asks the model to save, and only a Success
 * event from the model closes the sheet with the current list, while Cancel closes it with no
 * result.
 */
package com.valralia.features.dynamic.parameters

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.bottomSheet.LocalBottomSheetNavigator
import com.valralia.core.architecture.PageContainer
import com.valralia.core.navigation.hideWithResult
import com.valralia.designsystem.buttons.AppButton
import com.valralia.designsystem.buttons.AppTonalButton
import com.valralia.designsystem.text.AppText
import com.valralia.designsystem.text_field.AppTextField
import com.valralia.dynamic.models.domain.screen.ScreensParameterUI
import com.valralia.dynamic.models.enums.FormType
import com.valralia.dynamic.ui.components.CheckBoxUIComponent
import com.valralia.dynamic.ui.components.DateTimeUIComponent
import com.valralia.dynamic.ui.components.DateUIComponent
import com.valralia.dynamic.ui.components.DropDownUIComponent
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * The result key must match the one the opener listens for, because the edited list comes back
 * under it; screenParameters is only the starting data and edits never change it, since they live
 * in the model's state.
 */
class ScreenParametersScreen(
    private val resultKey: String,
    private val screenParameters: List<ScreensParameterUI>,
) : Screen {

    @Composable
    override fun Content() {
        // The bottom-sheet navigator means this screen has to be shown inside a bottom sheet, and
        // both ways of closing below go through it.
        val navigator = LocalBottomSheetNavigator.current
        // rememberScreenModel keeps one model for this screen across recompositions, so edited
        // values and error flags survive them.
        val screenModel = rememberScreenModel { ScreenParametersScreenModel() }
        val state by screenModel.stateFlow.collectAsState()
        // Keyed on the incoming list, so the model is seeded once per list instance; if a
        // different list is passed, the effect restarts, seeds the model again and cancels the old
        // event collector along with it.
        LaunchedEffect(screenParameters) {
            screenModel.setParams(screenParameters)
            // The collector runs in a child coroutine so that it keeps running after setParams
            // returns and is cancelled together with the effect.
            launch {
                // Close the sheet and hand the edited parameters back once saving succeeded
                screenModel.sideEffectFlow.collectLatest {
                    when (it) {
                        // state is a delegated read, so this sends the model's list as it stands
                        // when the event arrives, not as it was when the effect started.
                        ScreenParametersEvent.Success -> navigator.hideWithResult(resultKey, state.screenParameters)
                    }
                }
            }
        }

        PageContainer(
            title = "Parameters",
            header = {
                Text(
                    it,
                    style = MaterialTheme.typography.headlineSmall,
                )
            },
            content = {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                        .padding(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Error flags are looked up by the parameter's position, so they match the
                    // list only while the model keeps both in the same order; a missing or null
                    // entry counts as no error.
                    val errors = state.errors
                    // Every callback below writes back through the same index, so the control at
                    // position i edits parameter i, and the value is always passed to setParam as
                    // a string whatever the form type.
                    state.screenParameters.forEachIndexed { index, param ->
                        when (param.formType) {
                            FormType.TEXT_FIELD -> {
                                AppTextField(
                                    text = param.paramValue,
                                    label = param.paramLabel,
                                    readOnly = !param.isEditable,
                                    isError = errors[index] ?: false,
                                    required = param.isRequired,
                                    onValueChange = {
                                        screenModel.setParam(index, it)
                                    }
                                )
                            }

                            // Picking an item stores its key rather than its label, and clearing
                            // the selection stores an empty string.
                            FormType.DROPDOWN -> {
                                DropDownUIComponent(
                                    text = param.paramValue,
                                    label = param.paramLabel,
                                    required = param.isRequired,
                                    isError = errors[index] ?: false,
                                    placeholderText = param.toString(),
                                    items = param.items,
                                    onValueChange = {
                                        screenModel.setParam(index, it?.key ?: "")
                                    }
                                )
                            }

                            // The checked value goes through toString, so the parameter keeps its
                            // text form rather than a boolean.
                            FormType.CHECKBOX -> {
                                CheckBoxUIComponent(
                                    text = param.paramValue,
                                    label = param.paramLabel,
                                    readOnly = !param.isEditable,
                                    isError = errors[index] ?: false,
                                    required = param.isRequired,
                                    onValueChange = {
                                        screenModel.setParam(index, it.toString())
                                    }
                                )
                            }

                            // A null value from the date picker is stored as an empty string, so
                            // setParam never receives null from this branch.
                            FormType.DATE -> {
                                DateUIComponent(
                                    text = param.paramValue,
                                    label = param.paramLabel,
                                    readOnly = !param.isEditable,
                                    isError = errors[index] ?: false,
                                    required = param.isRequired,
                                    onValueChange = {
                                        screenModel.setParam(index, it ?: "")
                                    }
                                )
                            }

                            // Same as the date branch: a cleared value becomes an empty string
                            // before it reaches setParam.
                            FormType.DATETIME -> {
                                DateTimeUIComponent(
                                    text = param.paramValue,
                                    label = param.paramLabel,
                                    readOnly = !param.isEditable,
                                    isError = errors[index] ?: false,
                                    required = param.isRequired,
                                    onValueChange = {
                                        screenModel.setParam(index, it ?: "")
                                    }
                                )
                            }

                            // The decimal keyboard only changes which soft keyboard is offered;
                            // nothing here parses or restricts the typed text, which is stored
                            // exactly as entered.
                            FormType.NUMBER -> {
                                AppTextField(
                                    text = param.paramValue,
                                    label = param.paramLabel,
                                    readOnly = !param.isEditable,
                                    isError = errors[index] ?: false,
                                    required = param.isRequired,
                                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                                    onValueChange = {
                                        screenModel.setParam(index, it)
                                    }
                                )
                            }

                            // Like the number branch but with a digits keyboard; typing 42 stores
                            // the string "42", and the text is still not filtered here.
                            FormType.INTEGER -> {
                                AppTextField(
                                    text = param.paramValue,
                                    label = param.paramLabel,
                                    readOnly = !param.isEditable,
                                    isError = errors[index] ?: false,
                                    required = param.isRequired,
                                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                                    onValueChange = {
                                        screenModel.setParam(index, it)
                                    }
                                )
                            }

                            else -> AppText("Empty ${param.dataType}")
                        }
                    }
                }
            },
            actions = {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Cancel hides the sheet without calling hideWithResult, so the opener
                    // receives no result for the result key.
                    AppTonalButton(
                        text = "Cancel", modifier = Modifier
                            .weight(1f),
                        onClick = { navigator.hide() }
                    )
                    // Both buttons carry weight 1f, so after this fixed 16 dp gap they split the
                    // remaining row width equally.
                    Spacer(modifier = Modifier.width(16.dp))
                    // Save does not close the sheet itself; the sheet closes only when the model
                    // later emits Success to the collector started in the effect above.
                    AppButton(text = "Save", modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f), onClick = {
                        screenModel.save()
                    })
                }

            }
        )
    }
}
