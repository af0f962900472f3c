/*
 * Drives the whole App with Compose UI tests, starting from the screen TestApp.start picks, and
 * checks each panel by the text it shows after a click. awaitText waits for text to appear, so
 * every click waits until the screen before it has loaded.
 */
package com.valralia.features.dynamic

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.valralia.app.App
import com.valralia.app.TestApp
import com.valralia.app.awaitText
import org.junit.After
import org.junit.Test

/** Card, grid, map and web panels as a user reaches them. */
@OptIn(ExperimentalTestApi::class)
class PanelsTest {
    @After
    fun tearDown() = TestApp.stop()

    @Test
    fun cardClickOpensTheEventScreenForItsRow() = runComposeUiTest {
        TestApp.start()
        setContent { App() }
        // The card opens a second Order screen over the one the grid opened.
        awaitText("Customer: Mert Kaya")
        onNodeWithText("Customer: Mert Kaya").performClick()
        awaitText("Show cards")
        onNodeWithText("Show cards").performClick()
        awaitText("Ayla Demir")
        // Several nodes show this name; the first one is clicked.
        onAllNodesWithText("Ayla Demir")[0].performClick()
        awaitText("Customer *")
        awaitText("Ayla Demir")
        // Only Ayla's order is on the form, so the card passed its own row and not the row of the
        // earlier Order screen.
        onNodeWithText("Mert Kaya").assertDoesNotExist()
    }

    @Test
    fun gridHeaderButtonsAndRowClick() = runComposeUiTest {
        TestApp.start()
        setContent { App() }
        awaitText("Export")
        onNodeWithText("Export").performClick()
        // Clicking Export ends in the Action Not Found message.
        awaitText("Action Not Found")
        onNodeWithText("Customer: Mert Kaya").performClick()
        awaitText("Customer *")
        // A row click opens that row's order, filled with its customer.
        onNodeWithText("Mert Kaya").assertExists()
    }

    @Test
    fun layersSheetReturnsTheMapTypeAndMyLocationAsksPermission() = runComposeUiTest {
        TestApp.start(startScreenId = "map")
        setContent { App() }
        // The status text shows the map type and zoom, and 11.0 is the default camera's zoom.
        awaitText("NORMAL  zoom 11.0", substring = true)
        onNodeWithContentDescription("Filled.Layers").performClick()
        onNodeWithText("SATELLITE").performClick()
        awaitText("SATELLITE  zoom 11.0", substring = true)
        onNodeWithContentDescription("Filled.LocationSearching").performClick()
        // The permission prompt has to be accepted before any location is shown.
        onNodeWithText("Allow").performClick()
        awaitText("lat 41.00820  lon 28.97840", substring = true)
    }

    @Test
    fun webPanelHandsItsUrlToTheWebView() = runComposeUiTest {
        TestApp.start(startScreenId = "web")
        setContent { App() }
        // The URL appearing as text is the sign that the web panel passed it on.
        awaitText("https://example.org/help")
    }
}
