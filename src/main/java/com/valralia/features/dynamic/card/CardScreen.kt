/*
 * Renders a panel as cards: for each card definition it draws a bordered container with the panel
 * toolbar and a layout container, which supplies JSON elements one at a time to a lambda that
 * draws a card for that element. Each card gets the same modifier chain (background, click
 * handler, padding), and the definition's layout type picks the component that draws it. A tap
 * finds the panel's OpenScreen event and passes it to the screen model with the card's JSON.
 * Separately, a collector reads the model's side-effect flow and turns each NavToScreen event into
 * a DynamicScreen push.
 */
package com.valralia.features.dynamic.card

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

import com.valralia.designsystem.text.AppText
import com.valralia.dynamic.models.domain.screen.PanelItemUI
import com.valralia.dynamic.models.enums.ActionType
import com.valralia.dynamic.models.enums.BorderStyle
import com.valralia.dynamic.models.enums.LayoutType
import com.valralia.dynamic.ui.components.ToolbarUIComponent
import com.valralia.dynamic.ui.container.CardUIContainer
import com.valralia.dynamic.ui.container.LayoutTypeUIContainer
import com.valralia.dynamic.ui.layouts.Layout10Position
import com.valralia.dynamic.ui.layouts.Layout2Position
import com.valralia.dynamic.ui.layouts.Layout3Position
import com.valralia.dynamic.ui.layouts.Layout4Position
import com.valralia.dynamic.ui.layouts.Layout5Position
import com.valralia.features.dynamic.DynamicScreen
import com.valralia.features.dynamic.card.ext.cardBackground

import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement

@Composable
fun Screen.CardScreen(
    panel: PanelItemUI,
) {
    // currentOrThrow throws when no Voyager Navigator is provided above this composable, so it
    // must be hosted inside one.
    val navigator = LocalNavigator.currentOrThrow
    // rememberScreenModel ties the model to this Screen, so recomposition reuses one instance and
    // the collector below and every card's click handler share it.
    val viewModel: CardScreenViewModel = rememberScreenModel { CardScreenViewModel() }

    // Keyed on the model, so collection starts once per model instance instead of on every
    // recomposition, and it is cancelled when this composable leaves composition.
    LaunchedEffect(viewModel) {
        launch {
            viewModel.sideEffectFlow.collect { event ->
                when (event) {
                    is CardScreenEvent.NavToScreen -> {
                        // push keeps the current screen on the back stack, so going back returns
                        // here; each NavToScreen event adds exactly one screen.
                        navigator.push(
                            DynamicScreen(
                                event.screenId,
                                event.actionFlagId,
                                event.screenParameterValues,
                            ),
                        )
                    }
                }
            }
        }
    }

    // An empty card definition list draws nothing at all, not even the toolbar; with several
    // definitions the toolbar repeats once per card container.
    panel
        .screenPanelItem
        .cardDefinition
        .forEach { cardDefinitionUI ->
            val borderStyle =
                remember(panel.sysPanelsBorderStyleGuid) {
                    // Matches the panel's style id against the enum ids; a missing or unknown id
                    // falls back to BORDER_NONE. The result is recomputed only when that id
                    // changes.
                    BorderStyle.entries
                        .firstOrNull { it.id == panel.sysPanelsBorderStyleGuid }
                        ?: BorderStyle.BORDER_NONE
                }
            // Bordered cards are inset 8dp horizontally, borderless ones get 0dp, so a panel with
            // an unknown style id spans the full width.
            CardUIContainer(
                modifier =
                    Modifier.padding(
                        horizontal = if (borderStyle == BorderStyle.BORDER_NONE) 0.dp else 8.dp,
                    ),
                borderStyle = borderStyle,
            ) {
                Column(
                    modifier =
                        Modifier
                            .padding(8.dp),
                ) {
                    ToolbarUIComponent(
                        title = panel.name,
                        headerStyle = panel.headerStyle,
                    )
                    Spacer(modifier = Modifier.height(20.dp))
                    // The lambda's currentJsonData is the element a card shows, and the same value
                    // is sent with a click, so the screen model sees the data of the card that was
                    // tapped.
                    LayoutTypeUIContainer(
                        layoutType = cardDefinitionUI.layoutType,
                        items = panel.jsonData,
                    ) { currentJsonData: JsonElement ->
                        val modifierCard =
                            Modifier
                                .cardBackground(
                                    cardDefinitionUI.cardsBackgroundType,
                                    cardDefinitionUI.backgroundFilesGuid,
                                ).clickable {
                                    // A click runs the panel's first OpenScreen event, if any.
                                    val openScreenEvent =
                                        panel.screenPanelItem.events.find { event ->
                                            event.actionTypesGuid == ActionType.OpenScreen.actionType
                                        }
                                    // When the panel has no OpenScreen event the tap is ignored;
                                    // when it has several, only the first found by find is used.
                                    openScreenEvent?.let { event ->
                                        viewModel.onClick(
                                            event = event,
                                            info = currentJsonData,
                                            screenParameters = panel.screenPanelItem.parameters,
                                        )
                                    }
                                }.padding(8.dp)
                        // Every branch except NONE passes the same modifier, definition, controls
                        // and data, so background and click behaviour are identical across
                        // layouts.
                        when (cardDefinitionUI.layoutType) {
                            LayoutType.POSITION_3_VERTICAL,
                            LayoutType.POSITION_3_HORIZONTAL_SMALL,
                            LayoutType.POSITION_3_HORIZONTAL_LARGE,
                            -> {
                                // The three 3-position variants share one component, and no
                                // variant flag is passed here.
                                Layout3Position(
                                    modifier = modifierCard,
                                    cardDefinitionUI = cardDefinitionUI,
                                    controls = panel.screenPanelItem.controls,
                                    jsonData = currentJsonData,
                                )
                            }

                            LayoutType.POSITION_5_VERTICAL,
                            LayoutType.POSITION_5_HORIZONTAL,
                            -> {
                                // Orientation comes from the type: POSITION_5_VERTICAL gives
                                // isVertical true, POSITION_5_HORIZONTAL gives false.
                                Layout5Position(
                                    modifier = modifierCard,
                                    cardDefinitionUI = cardDefinitionUI,
                                    controls = panel.screenPanelItem.controls,
                                    jsonData = currentJsonData,
                                    isVertical = cardDefinitionUI.layoutType == LayoutType.POSITION_5_VERTICAL,
                                )
                            }

                            LayoutType.POSITION_10_VERTICAL -> {
                                Layout10Position(
                                    modifier = modifierCard,
                                    cardDefinitionUI = cardDefinitionUI,
                                    controls = panel.screenPanelItem.controls,
                                    jsonData = currentJsonData,
                                )
                            }

                            LayoutType.POSITION_4_HORIZONTAL -> {
                                Layout4Position(
                                    modifier = modifierCard,
                                    cardDefinitionUI = cardDefinitionUI,
                                    controls = panel.screenPanelItem.controls,
                                    jsonData = currentJsonData,
                                )
                            }

                            LayoutType.POSITION_2_HORIZONTAL -> {
                                Layout2Position(
                                    modifier = modifierCard,
                                    cardDefinitionUI = cardDefinitionUI,
                                    controls = panel.screenPanelItem.controls,
                                    jsonData = currentJsonData,
                                )
                            }

                            LayoutType.NONE -> {
                                // This branch does not use modifierCard, so a NONE layout shows
                                // plain text with no background, padding or click handling.
                                AppText("LayoutType None")
                            }
                        }
                    }
                }
            }
        }
}
