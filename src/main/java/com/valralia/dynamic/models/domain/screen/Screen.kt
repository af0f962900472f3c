/*
 * Describes a dynamic screen as decoded from the backend: a screen holds its parameters and
 * panels. Each panel carries its buttons, its item with forms, columns, cards, events, chart and
 * map, and its data rows as raw JSON. Nearly every field has a default, which DynamicApi's json
 * uses for absent keys and coerced nulls.
 */
package com.valralia.dynamic.models.domain.screen

import com.valralia.dynamic.models.domain.base.KeyValueUI
import com.valralia.dynamic.models.domain.screen.form.FormDefinitionUI
import com.valralia.dynamic.models.domain.screen.map.MapDefinitionUI
import com.valralia.dynamic.models.enums.CardsBackgroundTypes
import com.valralia.dynamic.models.enums.ChartType
import com.valralia.dynamic.models.enums.FormType
import com.valralia.dynamic.models.enums.LayoutType
import com.valralia.dynamic.models.enums.PanelType
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class ScreenUI(
    val name: String = "",
    val showCustom: Boolean = false,
    val parameters: List<ScreensParameterUI> = emptyList(),
    val panels: List<PanelItemUI> = emptyList(),
) {
    companion object {
        /**
         * An empty screen, with every field at its default.
         */
        val default = ScreenUI()
    }
}

/**
 * A screen parameter as shown and edited; LoadScreenUseCase sends paramName and paramValue, and an
 * edit overrides the carried value of the same name.
 */
@Serializable
data class ScreensParameterUI(
    val paramName: String = "",
    val paramValue: String = "",
    val paramLabel: String = "",
    val dataType: String = "",
    val formType: FormType = FormType.TEXT_FIELD,
    val isHidden: Boolean = false,
    val isRequired: Boolean = false,
    val isEditable: Boolean = true,
    val items: List<KeyValueUI> = emptyList(),
)

/**
 * jsonData holds the panel's rows; LoadScreenUseCase appends offline records to it when the item's
 * offlineMainTableSysObjectsGuid matches the table.
 */
@Serializable
data class PanelItemUI(
    val screenPanelGuid: String = "",
    val sysPanelsGuid: String = "",
    val name: String = "",
    val headerStyle: String = "",
    val sysPanelsBorderStyleGuid: String = "",
    val action: ActionUI = ActionUI(),
    val screenPanelItem: ScreenPanelItemUI = ScreenPanelItemUI(),
    val jsonData: List<JsonElement> = emptyList(),
)

/**
 * panelType defaults to NONE and showTitle to true when the backend omits them.
 */
@Serializable
data class ScreenPanelItemUI(
    val panelType: PanelType = PanelType.NONE,
    val showTitle: Boolean = true,
    val url: String = "",
    val offlineMainTableSysObjectsGuid: String = "",
    val parameters: List<ScreensParameterUI> = emptyList(),
    val formDefinition: List<FormDefinitionUI> = emptyList(),
    val controls: List<ControlUI> = emptyList(),
    val cardDefinition: List<CardDefinitionUI> = emptyList(),
    val events: List<EventUI> = emptyList(),
    val chartDefinitionUI: ChartDefinitionUI = ChartDefinitionUI(),
    val mapDefinition: MapDefinitionUI = MapDefinitionUI(),
)

/** The panel's buttons. */
@Serializable
data class ActionUI(val buttons: List<ButtonUI> = emptyList())

/**
 * OfflineActionUseCase files an offline record under actionValue as its table name.
 */
@Serializable
data class ButtonUI(
    val name: String = "",
    val actionTypesGuid: String = "",
    val actionValue: String = "",
    val actionFlagsGuid: String = "",
    val parameters: List<ActionParameterUI> = emptyList(),
)

/** An action's parameter: its value, or the row column that gives it. */
@Serializable
data class ActionParameterUI(val param: String = "", val value: String = "", val column: String = "")

/**
 * A button without a name; EventUI.params resolves its parameters against the clicked row and the
 * screen parameters.
 */
@Serializable
data class EventUI(
    val actionTypesGuid: String = "",
    val actionValue: String = "",
    val actionFlagsGuid: String = "",
    val parameters: List<ActionParameterUI> = emptyList(),
)

/** A column of the panel; name is its key in a data row. */
@Serializable
data class ControlUI(
    val sysColumnsGuid: String = "",
    val name: String = "",
    val label: String = "",
    val linkedFields: List<LinkedFieldUI> = emptyList(),
)

/**
 * Pairs a column GUID with another column's GUID.
 */
@Serializable
data class LinkedFieldUI(val sysColumnsGuid: String = "", val linkedSysColumnsGuid: String = "")

/**
 * No defaults, so both fields must be present when decoding; the value may be any JSON, including
 * null.
 */
@Serializable
data class TaskParameterUI(val parameterName: String, val parameterValue: JsonElement)

/**
 * A card layout: its type, its background kind and background file GUID, and the placement of its
 * columns.
 */
@Serializable
data class CardDefinitionUI(
    val layoutType: LayoutType = LayoutType.NONE,
    val cardsBackgroundType: CardsBackgroundTypes = CardsBackgroundTypes.NONE,
    val backgroundFilesGuid: String = "",
    /** Column guids in position order. */
    val positions: List<String> = emptyList(),
)

/**
 * A chart: its type, the column that gives the labels and the columns that give the values.
 */
@Serializable
data class ChartDefinitionUI(
    val chartType: ChartType = ChartType.NONE,
    val labelColumn: String = "",
    val valueColumns: List<String> = emptyList(),
)
