/*
 * Runs the App from its start to check three paths. The toolbar menu repeats the panel buttons,
 * the offline reload adds stored records, and content registered on CustomContainerManager is
 * drawn. Each test starts the app with its own options, and tearDown stops it.
 */
package com.valralia.features.dynamic

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.valralia.app.App
import com.valralia.app.TestApp
import com.valralia.app.awaitText
import com.valralia.dynamic.ui.content.custom.CustomContainerManager
import org.junit.After
import org.junit.Test
import org.koin.mp.KoinPlatform
import kotlin.test.assertEquals

/** Toolbar menu, offline reload and custom content from the program's start. */
@OptIn(ExperimentalTestApi::class)
class ToolbarOfflineCustomTest {
    @After
    fun tearDown() = TestApp.stop()

    @Test
    fun toolbarMenuOffersThePanelButtonsAndRunsThem() = runComposeUiTest {
        TestApp.start()
        setContent { App() }
        awaitText("Archive")
        onNodeWithContentDescription("Menu").performClick()
        // Index 1 is the menu's copy of Archive; index 0 is the button already on the screen.
        onAllNodesWithText("Archive")[1].performClick()
        awaitText("Action Not Found")
        onNodeWithContentDescription("Menu").performClick()
        // The Web entry opens the web screen, whose URL then shows.
        onAllNodesWithText("Web")[1].performClick()
        awaitText("https://example.org/help")
    }

    @Test
    fun offlineReloadAddsTheStoredRecords() = runComposeUiTest {
        TestApp.start(offlineMode = true)
        setContent { App() }
        awaitText("Customer: Mert Kaya")
        onNodeWithText("Customer: Mert Kaya").performClick()
        awaitText("Save")
        // In offline mode the save does not add a row, so Home still lists one such order.
        onNodeWithText("Save").performClick()
        awaitText("All orders")
        Thread.sleep(1_000) // Home's own reload on return ends first, so it cannot overwrite the offline one
        onAllNodesWithText("Customer: Mert Kaya").assertCountEquals(1)
        onNodeWithContentDescription("Offline reload").performClick()
        // The reload adds the stored record beside the existing one, so the text appears twice.
        // waitUntil allows up to ten seconds for this.
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("Customer: Mert Kaya").fetchSemanticsNodes().size == 2 }
    }

    @Test
    fun registeredCustomContentIsDrawnAndItsLoadGraphReachesTheManager() = runComposeUiTest {
        TestApp.start()
        val manager = KoinPlatform.getKoin().get<CustomContainerManager>()
        var loaded = ""
        // The content lambda receives onLoadGraph, and its button calls it with "sales". That
        // value must reach manager.onLoadGraph, which records it in loaded.
        manager.content = { onLoadGraph -> Button(onClick = { onLoadGraph("sales") }) { Text("Load graph") } }
        manager.onLoadGraph = { loaded = it }
        setContent { App() }
        awaitText("Load graph")
        onNodeWithText("Load graph").performClick()
        // Lets the click's work finish before loaded is read.
        waitForIdle()
        assertEquals("sales", loaded)
    }
}
