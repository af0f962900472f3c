/*
 * Renders a screen whose layout comes from a loaded description. DynamicScreen forwards its
 * arguments to DynamicScreenContent, which gets a DynamicScreenViewModel tagged by screenId,
 * starts the load, and redraws from the model's state. Side effects from the model push further
 * DynamicScreen instances, and edited parameters returned by the parameters bottom sheet trigger a
 * reload that carries them. The toolbar gets an overflow menu from one panel's buttons and, in
 * some offline cases, a reload button. The body shows one full-page map or web panel when any
 * exists, and otherwise a list of optional custom content followed by every panel drawn by its
 * type.
 */
package com.valralia.features.dynamic

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudSync
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.bottomSheet.LocalBottomSheetNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.valralia.core.architecture.PageContainer
import com.valralia.core.navigation.ResultListener
import com.valralia.designsystem.buttons.AppIconButton
import com.valralia.designsystem.text.AppText
import com.valralia.dynamic.models.domain.screen.ActionUI
import com.valralia.dynamic.models.domain.screen.ButtonUI
import com.valralia.dynamic.models.domain.screen.PanelItemUI
import com.valralia.dynamic.models.domain.screen.ScreensParameterUI
import com.valralia.dynamic.models.enums.PanelType
import com.valralia.dynamic.ui.components.AppToolbar
import com.valralia.dynamic.ui.content.custom.CustomContainerManager
import com.valralia.features.dynamic.card.CardScreen
import com.valralia.features.dynamic.chart.ChartScreen
import com.valralia.features.dynamic.form.FormScreen
import com.valralia.features.dynamic.grid.GridScreen
import com.valralia.features.dynamic.map.MapScreen
import com.valralia.features.dynamic.parameters.ScreenParametersScreen
import com.valralia.features.dynamic.web.WebScreen
import org.koin.mp.KoinPlatform

/**
 * Voyager identifies screens by key, so each instance gets a key of its own: two instances sharing
 * screenId never share their screen models.
 */
class DynamicScreen(
    private val screenId: String,
    private val actionFlagId: String,
    private val screenParameterValues: String,
    private val offlineMainTableSysObjectsGuid: String = "",
) : Screen {
    /**
     * The same key is handed to the parameters sheet and to ResultListener, so the sheet's result
     * comes back to this instance only.
     */
    override val key: String = uniqueScreenKey

    @Composable
    override fun Content() {
        DynamicScreenContent(
            screenId = screenId,
            actionFlagId = actionFlagId,
            screenParameterValues = screenParameterValues,
            offlineMainTableSysObjectsGuid = offlineMainTableSysObjectsGuid,
        )
    }
}

/**
 * The Screen receiver provides the key for the result listener and the parameters sheet, and the
 * scope for rememberScreenModel; when menu is given, it fills the toolbar's up-action slot.
 */
@Composable
fun Screen.DynamicScreenContent(
    screenId: String,
    actionFlagId: String = "",
    screenParameterValues: String = "",
    offlineMainTableSysObjectsGuid: String = "",
    menu: (@Composable () -> Unit)? = null
) {
    // Tagging by screenId means that content for a different screenId under the same Screen gets
    // its own model and does not reuse one loaded for another id.
    val viewModel = rememberScreenModel(tag = screenId) {
        DynamicScreenViewModel()
    }
    val state by viewModel.stateFlow.collectAsState()

    // Only screenId is a key, so a change to actionFlagId, the parameter values or the offline
    // guid alone does not start a new load.
    LaunchedEffect(screenId) {
        viewModel.loadScreen(
            screenId,
            actionFlagId,
            screenParameterValues,
            offlineMainTableSysObjectsGuid
        )
    }

    // The loading status is a separate flow from the state, and PageContainer uses it to show
    // progress.
    val isLoading by viewModel.status.collectAsState()
    // Used both to open the parameters sheet and to hide any open sheet before an offline reload.
    val bottomSheetNavigator = LocalBottomSheetNavigator.current
    val navigator = LocalNavigator.currentOrThrow

    // Collects side effects as long as this model stays in composition; navigation pushes a new
    // DynamicScreen with no offline guid, so that field takes its empty default.
    LaunchedEffect(viewModel) {
        viewModel.sideEffectFlow.collect {
            when (it) {
                is DynamicScreenEvent.NavToScreen ->
                    navigator.push(DynamicScreen(it.screenId, it.actionFlagId, it.screenParameterValues))
            }
        }
    }

    // The parameters sheet hands its edited list back under this screen's key.
    ResultListener(key) { result ->
        (result as? List<*>)?.filterIsInstance<ScreensParameterUI>()?.let {
            // A result that is not a list is ignored; a list with no ScreensParameterUI items
            // still reloads, with an empty parameter list.
            viewModel.loadScreen(screenId, actionFlagId, screenParameterValues, offlineMainTableSysObjectsGuid, it)
        }
    }

    // Ask for visible required parameters that still have no value
    LaunchedEffect(state.screen.parameters) {
        // Runs again whenever the loaded parameter list changes. For example, a hidden, required,
        // blank parameter plus a visible, required parameter holding "5" leaves nothing here, so
        // no sheet opens; the sheet always receives the full list, hidden and optional entries
        // included.
        val parameters = state.screen.parameters
            .filter { !it.isHidden && it.isRequired }
            .filter { it.paramValue.isBlank() }
        if (parameters.isNotEmpty()) {
            // Passing key makes the sheet's answer reach the ResultListener above, which reloads
            // with the edited values.
            bottomSheetNavigator.show(ScreenParametersScreen(key, state.screen.parameters))
        }
    }

    PageContainer(
        isLoading = isLoading,
        topAppBar = {
            AppToolbar(
                title = state.screen.name,
                toolbarUpActions = {
                    menu?.invoke()
                },
                toolbarActions = {
                    state.screen.panels.find {
                        // The first panel whose title is hidden supplies the menu; when no panel
                        // matches, the receiver is null and toolbarMenu draws nothing.
                        !it.screenPanelItem.showTitle
                    }?.action.toolbarMenu {
                        viewModel.onEvent (
                            DynamicEvent.ToolbarAction.ButtonMenuItemClicked (
                                item = it
                            )
                        )
                    }

                    if (!state.screen.parameters.any { !it.isHidden } &&
                        state.offlineMode && state.hasOfflineMainTable
                    ) {
                        // Shown only when no parameter is visible, offline mode is on and some
                        // panel names an offline table; the reload uses the guid taken from the
                        // current panels, not the one this screen was opened with.
                        OfflineReloadButton(
                            onClick = {
                                bottomSheetNavigator.hide()
                                viewModel.loadScreen(
                                    screenId,
                                    actionFlagId,
                                    screenParameterValues,
                                    state.offlineMainTableSysObjectsGuid
                                )
                            }
                        )
                    }
            })
        }
    ) {
        // Map and web panels take the whole page
        val fullPanel = state.screen.panels.find {
            // find keeps only the first map or web panel, so any other panels are not drawn on
            // this page.
            it.screenPanelItem.panelType == PanelType.MAP ||
            it.screenPanelItem.panelType == PanelType.WEB
        }

        if (fullPanel != null) {
            when (fullPanel.screenPanelItem.panelType) {
                PanelType.MAP -> MapScreen(fullPanel)
                PanelType.WEB -> WebScreen(fullPanel)
                else -> AppText(text = "None PanelType")
            }
        } else {
            LazyColumn(
                contentPadding = PaddingValues(bottom = 32.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.fillMaxSize()
            ) {
                // The spacer has no size, but spacedBy puts 8dp after it, which adds a gap above
                // the first real item.
                item {
                    Spacer(Modifier)
                }
                // Graph requests from the custom content go to the view model, which passes them
                // to the custom container manager.
                if (state.screen.showCustom) item {
                    CustomContent(
                        onLoadGraph = {
                            viewModel.onEvent(DynamicEvent.ChartLoadClicked(it))
                        }
                    )
                }
                // Map and web panels never reach this point, because such a panel takes the
                // full-page branch instead.
                items(state.screen.panels) { panel ->
                    PanelContent(screen = this@DynamicScreenContent, panel = panel)
                }
            }
        }
    }
}

private fun Modifier.verticalScroll(hasScroll: Boolean, scroll: ScrollState): Modifier =
    if (hasScroll) this.verticalScroll(scroll) else this

/** The overflow menu of the panel's buttons; nothing when there are none. */
@Composable
fun ActionUI?.toolbarMenu(onClick: (ButtonUI) -> Unit) {
    val buttons = this?.buttons.orEmpty()
    if (buttons.isEmpty()) return
    // expanded controls whether the menu is open; chosen holds the clicked button until the menu's
    // content leaves composition.
    var expanded by remember { mutableStateOf(false) }
    var chosen by remember { mutableStateOf<ButtonUI?>(null) }
    Box {
        AppIconButton(icon = Icons.Default.MoreVert, contentDescription = "Menu", onClick = { expanded = true })
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // The chosen action may leave this screen, so it runs once the menu has closed.
            DisposableEffect(Unit) {
                // The DropdownMenu content leaves composition when the menu closes, so this runs
                // after the close; a plain dismiss leaves chosen null and runs nothing, and
                // resetting it to null stops the next close from repeating the action.
                onDispose {
                    chosen?.let(onClick)
                    chosen = null
                }
            }
            buttons.forEach { button ->
                DropdownMenuItem(
                    text = { AppText(button.name) },
                    onClick = {
                        chosen = button
                        expanded = false
                    }
                )
            }
        }
    }
}

/** Reloads the screen from its offline main table. */
@Composable
fun OfflineReloadButton(onClick: () -> Unit) {
    AppIconButton(icon = Icons.Default.CloudSync, contentDescription = "Offline reload", onClick = onClick)
}

/** The custom content a hosting program registered in CustomContainerManager; nothing when none is. */
@Composable
fun CustomContent(onLoadGraph: (String) -> Unit) {
    // remember makes the Koin lookup happen once while this composable stays in composition, not
    // on every recomposition.
    val manager = remember { KoinPlatform.getKoin().get<CustomContainerManager>() }
    manager.content?.invoke(onLoadGraph)
}

@Composable
fun PanelContent(screen: Screen, panel: PanelItemUI) = with(screen) {
    // with(screen) puts the Screen in scope as a receiver for the panel composables; map, web and
    // any other type draw nothing here.
    when (panel.screenPanelItem.panelType) {
        PanelType.FORM -> FormScreen(panel)
        PanelType.CARD -> CardScreen(panel)
        PanelType.GRID -> GridScreen(panel)
        PanelType.CHART -> ChartScreen(panel)
        else -> Unit
    }
}
