/*
 * Checks the rules behind the card, grid, chart and map panels without clicking through the app.
 * It covers how an event's parameters are filled, how ChartViewModel turns panel rows into pie,
 * line and row series, how MapScreenModel keeps its camera and bounds its zoom, and how WKT points
 * are parsed. Panels come straight from DynamicApi.loadScreen through the panels helper, so the
 * expected numbers are those of the served screens. Tests that need the app's services call
 * TestApp.start first.
 */
package com.valralia.features.dynamic

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.runComposeUiTest
import cafe.adriel.voyager.core.model.rememberScreenModel
import com.valralia.app.TestApp
import com.valralia.app.awaitEffect
import com.valralia.core.models.Either
import com.valralia.dynamic.data.DynamicApi
import com.valralia.dynamic.data.ScreenRequest
import com.valralia.dynamic.ext.params
import com.valralia.dynamic.ext.toScreenParameter
import com.valralia.dynamic.models.domain.screen.ActionParameterUI
import com.valralia.dynamic.models.domain.screen.EventUI
import com.valralia.dynamic.models.domain.screen.PanelItemUI
import com.valralia.dynamic.models.domain.screen.ScreensParameterUI
import com.valralia.dynamic.models.enums.ChartType
import com.valralia.features.dynamic.chart.ChartViewModel
import com.valralia.features.dynamic.map.MapScreenModel
import com.valralia.platform.googlemap.models.GoogleMapLocation
import com.valralia.platform.googlemap.parsePoint
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Test
import org.koin.mp.KoinPlatform
import kotlin.test.assertEquals
import kotlin.test.assertNull

/** The rules the card, grid, chart and map panels rest on. */
class PanelModelsTest {
    /**
     * Runs after every test, so an app started by one test is stopped before the next one begins.
     */
    @After
    fun tearDown() = TestApp.stop()

    /**
     * Returns the panels of a screen loaded with no parameter values. If the result is not a
     * Right, the cast throws and the test fails there.
     */
    private fun panels(screenId: String): List<PanelItemUI> = runBlocking {
        val screen = KoinPlatform.getKoin().get<DynamicApi>().loadScreen(ScreenRequest(screenId, "", emptyList()))
        (screen as Either.Right).value.panels
    }

    @Test
    fun eventParametersTakeTheRowFirstThenTheScreen() {
        // The three parameters cover each case. @OrderGuid is in both the row and the screen,
        // @Region is only on the screen, and @Missing is in neither.
        val event = EventUI(parameters = listOf(
            ActionParameterUI("@OrderGuid", column = "OrderGuid"),
            ActionParameterUI("@Region", column = "Region"),
            ActionParameterUI("@Missing"),
        ))
        val row = JsonObject(mapOf("OrderGuid" to JsonPrimitive("g1")))
        val screen = listOf(ScreensParameterUI("@OrderGuid", "g0"), ScreensParameterUI("@Region", "Istanbul"))
        // Traced: @OrderGuid takes g1 from the row over the screen's g0. @Region falls back to the
        // screen's Istanbul. @Missing has no column and no screen value, so it encodes with an
        // empty paramValue.
        assertEquals(
            """[{"paramName":"@OrderGuid","paramValue":"g1"},{"paramName":"@Region","paramValue":"Istanbul"},{"paramName":"@Missing","paramValue":""}]""",
            Json.encodeToString(event.params(row, screen)),
        )
        // toScreenParameter keeps the name and carries the second constructor argument, here "0",
        // across as paramValue.
        assertEquals(
            """[{"paramName":"@OrderGuid","paramValue":"0"}]""",
            Json.encodeToString(listOf(ActionParameterUI("@OrderGuid", "0")).toScreenParameter()),
        )
    }

    @Test
    fun chartIsBuiltFromThePanelRows() {
        TestApp.start()
        val model = ChartViewModel()
        model.loadChart(panels("charts").first())
        // Waits for a state with columns, so the series below are read only after loading has
        // filled them.
        val state = awaitEffect(model.stateFlow) { it.column.isNotEmpty() }
        // The pie series are keyed by the value columns in order, Revenue then Cost. Each holds
        // one slice per row, labelled by its month.
        assertEquals(listOf("Revenue", "Cost"), state.pie.map { it.first })
        assertEquals(listOf(120.0, 150.0, 170.0, 140.0, 190.0), state.pie[0].second.map { it.data })
        assertEquals(listOf("Jan", "Feb", "Mar", "Apr", "May"), state.pie[0].second.map { it.label })
        // Index 1 is the Cost series, with one value per month.
        assertEquals(listOf(80.0, 95.0, 110.0, 100.0, 120.0), state.line[1].values)
        // row[0] holds one bar per value column for the first row, Revenue 120 and Cost 80. These
        // match the January values of the two series above.
        assertEquals(listOf(120.0, 80.0), state.row[0].values.map { it.value })
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun lineChartDrawsNegativeValues() = runComposeUiTest {
        TestApp.start()
        // Picks the screen's one LINE panel; single throws if there is none or more than one.
        val trend = panels("charts").single { it.screenPanelItem.chartDefinitionUI.chartType == ChartType.LINE }
        // Every value in these two rows is below zero: Revenue -40 and -10, and Cost -5 in both
        // rows.
        val rows = listOf(-40, -10).map { JsonObject(mapOf("Month" to JsonPrimitive("Jan"), "Revenue" to JsonPrimitive(it), "Cost" to JsonPrimitive(-5))) }
        val screen = DynamicScreen("charts", "", "")
        lateinit var model: ChartViewModel
        setContent {
            model = screen.rememberScreenModel { ChartViewModel() }
            PanelContent(screen, trend.copy(jsonData = rows))
        }
        // Line series must exist before the UI settles, so the negative rows are what gets drawn.
        awaitEffect(model.stateFlow) { it.line.isNotEmpty() }
        // The chart refuses bounds that leave a value outside them, so the screen would crash here.
        waitForIdle()
    }

    @Test
    fun mapShowsPolygonsPointsAndTheDefaultCameraAndZoomsWithinBounds() = runBlocking {
        TestApp.start()
        val panel = panels("map").single()
        val model = MapScreenModel()
        // Load, then showInfo with the rows, then setDefaultPosition. Each join makes a step
        // finish before the next one starts and before the checks.
        model.load(panel.sysPanelsGuid)
        model.showInfo(panel.jsonData).join()
        model.setDefaultPosition(panel).join()
        // The two polygons arrive after load, so the test waits for them.
        assertEquals(2, awaitEffect(model.stateFlow) { it.polygon.isNotEmpty() }.polygon.size)
        // One row of the panel's data gives no point, so there is one point fewer than there are
        // rows.
        assertEquals(panel.jsonData.size - 1, model.stateFlow.value.points.size)
        // The default camera starts at zoom 11.
        assertEquals(11f, model.stateFlow.value.cameraPositionTemp.zoom)
        // A drag on the map reports its new position; zooming keeps it.
        val moved = model.stateFlow.value.cameraPositionTemp.copy(location = GoogleMapLocation(41.05, 29.0))
        // The drag stores a new location. The zoom that follows must keep that location and only
        // add one, giving 12.
        model.setCameraPosition(moved).join()
        model.zoomIn().join()
        assertEquals(moved.copy(zoom = 12f), model.stateFlow.value.cameraPositionTemp)
        // From 12, fifteen zoomIns would reach 27, but the zoom stops at 23.
        repeat(15) { model.zoomIn().join() }
        assertEquals(23f, model.stateFlow.value.cameraPositionTemp.zoom)
        // Twenty-five zoomOuts from 23 would fall below zero, but the zoom stops at 3.
        repeat(25) { model.zoomOut().join() }
        assertEquals(3f, model.stateFlow.value.cameraPositionTemp.zoom)
    }

    @Test
    fun pointsAreParsedFromWkt() {
        // WKT gives longitude first, while GoogleMapLocation takes latitude first, so the two
        // numbers swap places.
        assertEquals(GoogleMapLocation(41.01, 28.97), parsePoint("POINT (28.97 41.01)"))
        // A point with only one coordinate gives null instead of throwing.
        assertNull(parsePoint("POINT (28.97)"))
    }
}
