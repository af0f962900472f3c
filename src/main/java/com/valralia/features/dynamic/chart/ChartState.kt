/*
 * Groups chart series by chart kind: column and row bars, line series, and pie charts each paired
 * with a string.
 */
package com.valralia.features.dynamic.chart

import ir.ehsannarmani.compose_charts.models.Bars
import ir.ehsannarmani.compose_charts.models.Line
import ir.ehsannarmani.compose_charts.models.Pie

internal data class ChartState(
    val column: List<Bars>,
    val pie: List<Pair<String, List<Pie>>>,
    val line: List<Line>,
    val row: List<Bars>,
) {
    companion object{
        /**
         * Starting value with all four lists empty.
         */
        val InitState = ChartState(
            column = emptyList(),
            pie = emptyList(),
            line = emptyList(),
            row = emptyList(),
        )
    }
}
