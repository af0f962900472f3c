/*
 * Renders one dashboard panel as a chart inside a bordered card. A ChartViewModel scoped to the
 * Voyager screen is asked to load the panel, and its state flow is collected so each new state
 * recomposes the card. The chart type in the panel's chart definition picks one of four private
 * renderers, and each reads its own slice of that state. The bar and line renderers draw nothing
 * while their data is empty. The pie renderer keeps slice selection locally and draws a two-column
 * legend above each pie.
 */
package com.valralia.features.dynamic.chart

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import com.valralia.core.kt.orEmpty
import com.valralia.designsystem.text.AppText
import com.valralia.dynamic.models.domain.screen.PanelItemUI
import com.valralia.dynamic.models.enums.ChartType
import com.valralia.dynamic.ui.components.ToolbarUIComponent
import com.valralia.dynamic.ui.container.CardUIContainer
import ir.ehsannarmani.compose_charts.ColumnChart
import ir.ehsannarmani.compose_charts.LineChart
import ir.ehsannarmani.compose_charts.PieChart
import ir.ehsannarmani.compose_charts.RowChart
import ir.ehsannarmani.compose_charts.extensions.format
import ir.ehsannarmani.compose_charts.models.AnimationMode
import ir.ehsannarmani.compose_charts.models.BarProperties
import ir.ehsannarmani.compose_charts.models.Bars
import ir.ehsannarmani.compose_charts.models.HorizontalIndicatorProperties
import ir.ehsannarmani.compose_charts.models.IndicatorCount
import ir.ehsannarmani.compose_charts.models.LabelHelperProperties
import ir.ehsannarmani.compose_charts.models.LabelProperties
import ir.ehsannarmani.compose_charts.models.Line
import ir.ehsannarmani.compose_charts.models.Pie
import ir.ehsannarmani.compose_charts.models.PopupProperties
import kotlin.math.abs

/**
 * Declared on Screen because rememberScreenModel needs a Voyager Screen receiver, which keeps one
 * view model per screen across recompositions.
 */
@Composable
public fun Screen.ChartScreen(
    panel: PanelItemUI
) {
    val viewModel: ChartViewModel = rememberScreenModel { ChartViewModel() }
    val state by viewModel.stateFlow.collectAsState()
    // Keyed on the view model only, so loadChart runs once per view model instance; passing a
    // different panel to the same screen does not run it again.
    LaunchedEffect(viewModel) {
        viewModel.loadChart(panel)
    }
    CardUIContainer(
        modifier = Modifier.padding(horizontal = 8.dp),
        styleGuid = panel.sysPanelsBorderStyleGuid
    ) {
        Column(
            modifier = Modifier.padding(8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            ToolbarUIComponent(
                title = panel.name,
                headerStyle = panel.headerStyle
            )
            Spacer(modifier = Modifier.height(8.dp))
            // Only the state field for the chosen type is read, so the other fields are ignored
            // here; NONE shows its literal name as text.
            when (panel.screenPanelItem.chartDefinitionUI.chartType) {
                ChartType.PIE -> PieChartType(state.pie)
                ChartType.LINE -> LineChartType(state.line)
                ChartType.COLUMN -> ColumnChartType(state.column)
                ChartType.ROW -> RowChartType(state.row)
                ChartType.NONE -> AppText("ChartType.NONE")
            }
        }
    }
}

/**
 * Horizontal bar chart in a square area; it is omitted entirely when the list is empty, leaving
 * just the toolbar in the card.
 */
@Composable
private fun RowChartType(data: List<Bars>) {
    if (data.isNotEmpty()) {
        // Only the right-hand corners are rounded, and bars sit 2 dp apart.
        RowChart(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f),
            data = data,
            barProperties = BarProperties(
                spacing = 2.dp,
                cornerRadius = Bars.Data.Radius.Rectangle(
                    topRight = 6.dp,
                    bottomRight = 6.dp
                )
            ),
            animationSpec = spring(
                dampingRatio = Spring.DampingRatioMediumBouncy,
                stiffness = Spring.StiffnessLow
            ),
            popupProperties = PopupProperties(
                textStyle = TextStyle.Default
            )
        )
    }
}

/**
 * Line chart whose vertical range is widened around the data so no point touches the chart edge.
 */
@Composable
private fun LineChartType(data: List<Line>) {
    // Checks the flattened points instead of the line list, so lines that have no values still
    // count as empty and nothing is drawn.
    if (data.flatMap { it.values }.isNotEmpty()) {
        // The delay grows with the line index, e.g. the third line (index 2) starts 1000 ms after
        // the first. The bounds add 10% of the absolute value: max 50 gives 55, min -20 gives -22,
        // min 10 gives 9, and a bound of 0 stays 0.
        LineChart(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f),
            data = data,
            animationMode = AnimationMode.Together { it * 500L },
            labelHelperProperties = LabelHelperProperties(enabled = false),
            popupProperties = PopupProperties(
                textStyle = TextStyle.Default
            ),
            maxValue = data.flatMap { it.values }.maxOrNull().orEmpty().let { it + abs(it) * 0.1 },
            minValue = data.flatMap { it.values }.minOrNull().orEmpty().let { it - abs(it) * 0.1 }
        )
    }
}
/**
 * Draws one titled legend and pie per (title, slices) pair, with a divider between groups.
 */
@Composable
private fun PieChartType(items: List<Pair<String, List<Pie>>>) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Each group's slice list is remembered by its position in this loop, with no key. It is
        // seeded from the group the first time that position composes, and after that only pie
        // clicks replace it.
        items.forEach { item ->
            var data by remember { mutableStateOf(item.second) }
            AppText(
                text = item.first,
                modifier = Modifier.align(Alignment.CenterHorizontally),
                style = MaterialTheme.typography.headlineSmall
            )
            Spacer(modifier = Modifier.height(16.dp))
            // The legend puts two entries per row, each weighted to half the width. When the count
            // is odd, the last entry is alone and gets the whole row.
            data.chunked(2).forEach {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    it.forEach {
                        Row(
                            modifier = Modifier.weight(1f),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            Box(
                                modifier = Modifier
                                    .size(10.dp)
                                    .clip(RoundedCornerShape(50))
                                    .background(it.color)
                            )
                            // Shows the label, or the orEmpty fallback when there is none, then a
                            // space and the raw slice value, e.g. a slice labelled Sales with 12.0
                            // reads "Sales 12.0".
                            BasicText(
                                text = buildString {
                                    append(it.label.orEmpty())
                                    append(" ")
                                    append(it.data)
                                },
                                style = TextStyle.Default.copy(
                                    fontSize = 13.sp
                                )
                            )
                        }
                    }
                }
            }
            Spacer(modifier = Modifier.height(16.dp))
            // A selected slice is scaled to 1.2 times its size. The click lookup uses indexOf,
            // which compares by equality, so with two equal slices the first one is marked. A
            // slice not found gives -1, which leaves every slice unselected.
            PieChart(
                modifier = Modifier
                    .padding(horizontal = 48.dp)
                    .padding(bottom = 32.dp)
                    .fillMaxWidth()
                    .aspectRatio(1f),
                data = data,
                onPieClick = {
                    // Marks only the clicked slice as selected
                    val pieIndex = data.indexOf(it)
                    data = data.mapIndexed { mapIndex, pie ->
                        pie.copy(selected = pieIndex == mapIndex)
                    }
                },
                selectedScale = 1.2f,
                colorAnimEnterSpec = tween(300),
                scaleAnimEnterSpec = spring(
                    dampingRatio = Spring.DampingRatioMediumBouncy,
                    stiffness = Spring.StiffnessLow
                ),
                colorAnimExitSpec = tween(300),
                scaleAnimExitSpec = tween(300),
                spaceDegreeAnimExitSpec = tween(300),
                style = Pie.Style.Fill,
            )
            // Placed after every group, the last one included.
            HorizontalDivider(
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}
/**
 * Vertical bar chart with four horizontal indicator lines. Its popup shows the touched value with
 * one decimal, e.g. 3.14159 shows as 3.1.
 */
@Composable
private fun ColumnChartType(data: List<Bars>) {
    if (data.isNotEmpty()) {
        // The whole animation waits 300 ms. After that each bar group starts 100 ms after the
        // previous one, so the group at index 3 starts at 300 ms after the initial wait. Only the
        // top corners are rounded.
        ColumnChart(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f),
            data = data,
            barProperties = BarProperties(
                spacing = 2.dp,
                cornerRadius = Bars.Data.Radius.Rectangle(
                    topLeft = 6.dp,
                    topRight = 6.dp
                )
            ),
            labelProperties = LabelProperties(enabled = true),
            indicatorProperties = HorizontalIndicatorProperties(
                count = IndicatorCount.CountBased(count = 4)
            ),
            labelHelperProperties = LabelHelperProperties(),
            animationMode = AnimationMode.Together { it * 100L },
            animationSpec = spring(
                dampingRatio = Spring.DampingRatioMediumBouncy,
                stiffness = Spring.StiffnessLow
            ),
            animationDelay = 300,
            popupProperties = PopupProperties(
                textStyle = TextStyle.Default,
                containerColor = Color.DarkGray,
                contentBuilder = {
                    it.value.format(1)
                }
            )
        )
    }
}
