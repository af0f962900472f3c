/*
 * Turns a chart panel's JSON rows into the series that each chart kind draws, and publishes them
 * together as one ChartState. Labels come from the definition's label column and values from its
 * value columns. Series colours are cycled from a fixed palette.
 */
package com.valralia.features.dynamic.chart

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import com.valralia.core.architecture.BaseScreenModel
import com.valralia.dynamic.models.domain.screen.PanelItemUI
import ir.ehsannarmani.compose_charts.models.Bars
import ir.ehsannarmani.compose_charts.models.Line
import ir.ehsannarmani.compose_charts.models.Pie
import kotlinx.coroutines.Job
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.orbitmvi.orbit.syntax.simple.intent
import org.orbitmvi.orbit.syntax.simple.reduce

internal class ChartViewModel : BaseScreenModel<ChartState, Any>(ChartState.InitState) {

    /**
     * Builds every series from the panel's rows: a pie group per value column with a slice per
     * row, a line per value column, and column and row bars per row.
     */
    fun loadChart(panel: PanelItemUI): Job = intent {
        val definition = panel.screenPanelItem.chartDefinitionUI
        val rows = panel.jsonData
        val columns = definition.valueColumns
        // One group per row and one bar per value column. For example, columns [a, b] and row
        // {label: "X", a: "3"} give group X with a = 3.0 and b = 0.0, coloured by column index.
        val bars = rows.map { row ->
            Bars(
                label = row.text(definition.labelColumn),
                values = columns.mapIndexed { index, column ->
                    Bars.Data(label = column, value = row.number(column), color = SolidColor(color(index)))
                }
            )
        }
        reduce {
            // The same bar list serves both the column and the row chart. Pie slices are coloured
            // by row, lines by column.
            ChartState(
                column = bars,
                pie = columns.map { column ->
                    column to rows.mapIndexed { index, row ->
                        Pie(label = row.text(definition.labelColumn), data = row.number(column), color = color(index))
                    }
                },
                line = columns.mapIndexed { index, column ->
                    Line(label = column, values = rows.map { it.number(column) }, color = SolidColor(color(index)))
                },
                row = bars,
            )
        }
    }

    /**
     * Each row must be a JSON object whose used columns hold primitives, because jsonObject and
     * jsonPrimitive throw otherwise. A missing key or JSON null gives empty text.
     */
    private fun JsonElement.text(column: String) = jsonObject[column]?.jsonPrimitive?.contentOrNull.orEmpty()

    /**
     * Missing or non-numeric text becomes 0.0 rather than skipping the point.
     */
    private fun JsonElement.number(column: String) = text(column).toDoubleOrNull() ?: 0.0

    /**
     * Wraps around the six colours, so index 7 gets the second.
     */
    private fun color(index: Int) = palette[index % palette.size]

    private companion object {
        val palette = listOf(
            Color(0xFF1E88E5), Color(0xFFE53935), Color(0xFF43A047),
            Color(0xFFFB8C00), Color(0xFF8E24AA), Color(0xFF00ACC1),
        )
    }
}
