/*
 * Renders one form panel as a card with a toolbar, action buttons and its visible fields, and
 * shows a centred loading indicator on top while the view model reports loading. A screen-scoped
 * FormViewModel owns field errors and loading status as flows that the UI collects, and field
 * edits and queries are forwarded to it. The panel is copied into local state so that an
 * UpdateForm side effect can swap it out and re-seed the form values. The other side effects push
 * a DynamicScreen or pop the navigator.
 */
package com.valralia.features.dynamic.form

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

import com.valralia.designsystem.progress.AppLoadingView
import com.valralia.dynamic.models.domain.screen.PanelItemUI
import com.valralia.dynamic.models.enums.LayoutType
import com.valralia.dynamic.ui.components.ToolbarUIComponent
import com.valralia.dynamic.ui.container.ActionButtonsUIContainer
import com.valralia.dynamic.ui.container.CardUIContainer
import com.valralia.dynamic.ui.container.LayoutTypeUIContainer
import com.valralia.dynamic.ui.content.DynamicFormContent
import com.valralia.features.dynamic.DynamicScreen

@Composable
fun Screen.FormScreen(
    panel: PanelItemUI
) {
    val tag = panel.screenPanelGuid
    // One view model per screen and panel; a null tag falls back to "default"
    val viewModel = rememberScreenModel(tag = tag) {
        FormViewModel()
    }

    val navigator = LocalNavigator.currentOrThrow

    val state by viewModel.stateFlow.collectAsState()

    // Seeded once from the parameter because remember has no key, so after the first composition
    // only an UpdateForm event replaces the panel shown here.
    var panelState by remember { mutableStateOf(panel) }


    // Keyed on the view model, so this runs once per view model instance. Values are initialised
    // before collection starts, and collect suspends for as long as the composable stays in
    // composition.
    LaunchedEffect(viewModel) {
        viewModel.initFormValues(panelState)
        viewModel.sideEffectFlow.collect {
            when (it) {
                is FormEvent.NavToScreen -> navigator.push(
                    DynamicScreen(
                        it.screenId,
                        it.actionFlagId,
                        it.screenParameterValues
                    )
                )

                is FormEvent.NavBack -> navigator.pop()
                is FormEvent.UpdateForm -> {
                    // Both steps are needed. Assigning the state recomposes the card with the new
                    // definitions, and initFormValues re-seeds the view model's values for the new
                    // panel.
                    panelState = it.panel
                    viewModel.initFormValues(it.panel)
                }
            }
        }

    }


    val isLoading by viewModel.status.collectAsState()



    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        CardUIContainer(
            modifier = Modifier.padding(horizontal = 8.dp),
            styleGuid = panelState.sysPanelsBorderStyleGuid
        ) {
            Column(modifier = Modifier.padding(8.dp)) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {

                    ToolbarUIComponent(
                        modifier = Modifier.weight(1f),
                        title = panelState.name,
                        headerStyle = panelState.headerStyle
                    )

                    // The lambda reads panelState when the click happens, so a button sends the
                    // parameters of whichever panel is current at that moment.
                    ActionButtonsUIContainer(
                        buttons = panelState.action.buttons,
                        onClick = { button ->
                            viewModel.onClick(button, panelState.screenPanelItem.parameters)
                        }
                    )


                }

                Spacer(modifier = Modifier.height(20.dp))

                val errors = state.errors

                // Hidden definitions are dropped before layout, so they take no slot in the
                // three-position grid.
                val formDefinitions =
                    panelState.screenPanelItem.formDefinition.filter { !it.isHidden }


                LayoutTypeUIContainer(
                    layoutType = LayoutType.POSITION_3_VERTICAL,
                    items = formDefinitions
                ) { form ->
                    Column(modifier = Modifier.fillMaxWidth().padding(4.dp)) {
                        // A field with no entry in the error map counts as valid. For example,
                        // with errors = {"email" to true}, only the field named email shows an
                        // error.
                        val hasError = errors[form.name] ?: false
                        // With data present, each field is drawn once per jsonData entry. For
                        // example, 3 entries and 2 visible fields give 6 DynamicFormContent calls.
                        // Without data, each field is drawn once and empty.
                        if (panelState.jsonData.isNotEmpty()) {
                            panelState.jsonData.forEach { info ->
                                DynamicFormContent(
                                    jsonData = info,
                                    formDefinition = form,
                                    hasError = hasError,
                                    onChangeValue = viewModel::changeFieldValue,
                                    callQuery = viewModel::callQuery
                                )
                            }
                        } else {
                            DynamicFormContent(
                                formDefinition = form,
                                hasError = hasError,
                                onChangeValue = viewModel::changeFieldValue,
                                callQuery = viewModel::callQuery
                            )
                        }



                    }

                }


            }

        }

        // It is placed after the card inside the Box, so it is drawn over the form rather than
        // beside it.
        if (isLoading) {
            AppLoadingView(modifier = Modifier.align(Alignment.Center))
        }


    }


}
