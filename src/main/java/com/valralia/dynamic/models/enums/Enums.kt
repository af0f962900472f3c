/*
 * Enumerations that screen definitions use to pick panel, field, layout, card background and chart
 * kinds. The serializable ones are written and read by constant name, while ActionType and
 * BorderStyle are matched by their string ids.
 */
package com.valralia.dynamic.models.enums

import kotlinx.serialization.Serializable

@Serializable
enum class PanelType { NONE, FORM, CARD, GRID, CHART, MAP, WEB }

@Serializable
enum class FormType { NONE, TEXT_FIELD, DROPDOWN, CHECKBOX, DATE, DATETIME, NUMBER, INTEGER, QR, IMAGE }

@Serializable
enum class LayoutType {
    NONE,
    POSITION_2_HORIZONTAL,
    POSITION_3_VERTICAL,
    POSITION_3_HORIZONTAL_SMALL,
    POSITION_3_HORIZONTAL_LARGE,
    POSITION_4_HORIZONTAL,
    POSITION_5_VERTICAL,
    POSITION_5_HORIZONTAL,
    POSITION_10_VERTICAL,
}

@Serializable
enum class CardsBackgroundTypes { NONE, SOLID, GRADIENT, IMAGE }

@Serializable
enum class ChartType { NONE, PIE, LINE, COLUMN, ROW }

/** A button's or event's actionTypesGuid names one of these. */
enum class ActionType(val actionType: String) {
    OpenScreen("5f0c2a9e-1b7d-4e39-9a51-3c8e0d6f2b01"),
    RunTask("5f0c2a9e-1b7d-4e39-9a51-3c8e0d6f2b02"),
}

/** A panel's sysPanelsBorderStyleGuid names one of these. */
enum class BorderStyle(val id: String) {
    /**
     * CardUIContainer falls back to this entry when no id matches.
     */
    BORDER_NONE(""),
    BORDER_LINE("8b1d6e3a-2c4f-4a7e-b915-6d0e3f2a7c01"),
    BORDER_SHADOW("8b1d6e3a-2c4f-4a7e-b915-6d0e3f2a7c02"),
}
