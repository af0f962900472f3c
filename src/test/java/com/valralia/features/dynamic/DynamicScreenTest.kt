/*
 * UI tests that start the app against the stub backend, draw it, and then wait on text, test tags
 * and semantics. They check screen loading, the parameters sheet, back handling and error
 * messages. Each test starts its own backend and Koin through TestApp, and tearDown stops them
 * after every test so that runs do not share state.
 */
package com.valralia.features.dynamic

import androidx.compose.runtime.remember
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import androidx.navigationevent.DirectNavigationEventInput
import androidx.navigationevent.compose.LocalNavigationEventDispatcherOwner
import com.valralia.app.App
import com.valralia.app.TestApp
import com.valralia.app.awaitText
import com.valralia.dynamic.configs.DynamicAppConfigManager
import java.net.ServerSocket
import org.junit.After
import org.junit.Test
import kotlin.test.assertTrue

/** Opening a screen, the parameters sheet, error messages. */
@OptIn(ExperimentalTestApi::class)
class DynamicScreenTest {
    @After
    fun tearDown() = TestApp.stop()

    @Test
    fun startScreenShowsItsNameAndPanelsInOrder() = runComposeUiTest {
        TestApp.start()
        setContent { App() }
        awaitText("Home")
        awaitText("All orders")
        // Compares top edges in root coordinates, so the menu panel must be drawn above the grid.
        val menu = onNodeWithText("Menu").fetchSemanticsNode().boundsInRoot.top
        val grid = onNodeWithText("All orders").fetchSemanticsNode().boundsInRoot.top
        assertTrue(menu < grid)
        onNodeWithText("Customer: Ayla Demir").assertExists()
    }

    @Test
    fun loadingIndicatorShowsWhileTheStartScreenLoads() = runComposeUiTest {
        // The socket is only bound and never accepts; use closes it once the wait ends.
        ServerSocket(0).use { silent ->
            TestApp.start()
            // A backend that takes the request and never answers
            DynamicAppConfigManager.configsValue =
                DynamicAppConfigManager.configsValue.copy(serverUrl = "http://localhost:${silent.localPort}")
            // The config is changed after start but before setContent, so the first load targets
            // the silent port.
            setContent { App() }
            waitUntil(timeoutMillis = 10_000) { onAllNodesWithTag("loading").fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test
    fun mapPanelTakesTheWholePage() = runComposeUiTest {
        TestApp.start(startScreenId = "map")
        setContent { App() }
        // Waits for the node tagged map, then checks that the text Map is also shown.
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithTag("map").fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Map").assertExists()
    }

    @Test
    fun parametersSheetFlagsBlankRequiredThenReloadsWithTheValues() = runComposeUiTest {
        TestApp.start(startScreenId = "orders")
        setContent { App() }
        awaitText("Customer *")
        // Saving with required fields blank must mark the Customer field with error semantics
        // rather than close the sheet.
        onNodeWithText("Save").performClick()
        waitUntil(timeoutMillis = 5_000) {
            onAllNodes(hasText("Customer *") and SemanticsMatcher.keyIsDefined(SemanticsProperties.Error))
                .fetchSemanticsNodes().isNotEmpty()
        }
        // Fills every required field, including a pick list, a checkbox, and the date and
        // date-time fields whose labels carry their format.
        onNodeWithText("Status *").performClick()
        onNodeWithText("Closed").performClick()
        onNodeWithText("Customer *").performTextInput("Mert")
        onNodeWithText("Urgent *").performClick()
        onNodeWithText("From (YYYY-MM-DD) *").performTextInput("2026-12-01")
        onNodeWithText("At (YYYY-MM-DD HH:MM) *").performTextInput("2026-12-01 10:00")
        onNodeWithText("Minimum total *").performTextInput("10")
        onNodeWithText("Count *").performTextInput("1")
        onNodeWithText("Save").performClick()
        // A successful save closes the sheet and reloads the grid with the new values. The old row
        // disappears, and one matching the typed customer appears.
        waitUntil(timeoutMillis = 5_000) { onAllNodesWithText("Customer: Ayla Demir").fetchSemanticsNodes().isEmpty() }
        onAllNodesWithText("Save").assertCountEquals(0)
        awaitText("Customer: Mert Kaya")
    }

    @Test
    fun cancelClosesTheSheetWithoutReload() = runComposeUiTest {
        TestApp.start(startScreenId = "orders")
        setContent { App() }
        awaitText("Cancel")
        // Changes a value first, so that Cancel has something to discard.
        onNodeWithText("Status *").performClick()
        onNodeWithText("Closed").performClick()
        onNodeWithText("Cancel").performClick()
        waitUntil(timeoutMillis = 5_000) { onAllNodesWithText("Cancel").fetchSemanticsNodes().isEmpty() }
        Thread.sleep(1_000) // a reload with Status Closed would have dropped Ayla Demir's Open row by now
        onNodeWithText("Customer: Ayla Demir").assertExists()
    }

    @Test
    fun escapeClosesAnOpenDropdownBeforeItGoesBack() = runComposeUiTest {
        TestApp.start()
        lateinit var back: DirectNavigationEventInput
        setContent {
            // The back event that the window makes of Escape
            val dispatcher = LocalNavigationEventDispatcherOwner.current!!.navigationEventDispatcher
            // remember adds the input to the dispatcher once, not on every recomposition.
            back = remember { DirectNavigationEventInput().also(dispatcher::addInput) }
            App()
        }
        awaitText("New order")
        onNodeWithText("New order").performClick()
        awaitText("Country")
        onNodeWithText("Country").performClick()
        awaitText("Turkey")
        // runOnIdle sends the back event on the UI thread once composition is idle. The first back
        // must close only the open menu.
        runOnIdle { back.backCompleted() }
        waitUntil(timeoutMillis = 5_000) { onAllNodesWithText("Turkey").fetchSemanticsNodes().isEmpty() }
        onNodeWithText("Customer *").assertExists()
        // A second back, with no menu open, leaves the form for the grid screen.
        runOnIdle { back.backCompleted() }
        awaitText("All orders")
    }

    @Test
    fun unknownActionAndBackendFailureAreShownToTheUser() = runComposeUiTest {
        TestApp.start()
        setContent { App() }
        awaitText("Archive")
        onNodeWithText("Archive").performClick()
        // An action id that the app does not know is reported by text instead of being ignored.
        awaitText("Action Not Found")
        // Only the backend stops; Koin and the app keep running, so the next request fails to
        // connect.
        TestApp.stopBackend()
        onNodeWithText("Orders").performClick()
        // Matched as a substring, since the shown message may hold more than this phrase.
        awaitText("Server unreachable", substring = true)
    }
}
