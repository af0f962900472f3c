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
import com.valralia.dynamic.domain.usecase.offline.OfflineActionUseCase
import com.valralia.dynamic.models.domain.screen.ButtonUI
import com.valralia.dynamic.models.domain.screen.TaskParameterUI
import com.valralia.dynamic.ui.content.custom.CustomContainerManager
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Test
import org.koin.mp.KoinPlatform
import kotlin.test.assertEquals

/** J12-J14 from the program's start. */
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
        onAllNodesWithText("Archive")[1].performClick()
        awaitText("Action Not Found")
        onNodeWithContentDescription("Menu").performClick()
        onAllNodesWithText("Web")[1].performClick()
        awaitText("https://example.org/help")
    }

    @Test
    fun offlineReloadAddsTheStoredRecords() = runComposeUiTest {
        TestApp.start(offlineMode = true)
        val table = "3a1f0000-0000-4000-8000-000000000001"
        runBlocking {
            KoinPlatform.getKoin().get<OfflineActionUseCase>()(this, OfflineActionUseCase.Params(
                ButtonUI(actionValue = table), emptyList(),
                listOf(TaskParameterUI("@Customer", JsonPrimitive("Offline Ola"))), emptyMap(), null, "g-1",
            ))
        }
        setContent { App() }
        awaitText("All orders")
        onAllNodesWithText("Customer: Offline Ola").assertCountEquals(0)
        onNodeWithContentDescription("Offline reload").performClick()
        awaitText("Customer: Offline Ola")
    }

    @Test
    fun registeredCustomContentIsDrawnAndItsLoadGraphReachesTheManager() = runComposeUiTest {
        TestApp.start()
        val manager = KoinPlatform.getKoin().get<CustomContainerManager>()
        var loaded = ""
        manager.content = { onLoadGraph -> Button(onClick = { onLoadGraph("sales") }) { Text("Load graph") } }
        manager.onLoadGraph = { loaded = it }
        setContent { App() }
        awaitText("Load graph")
        onNodeWithText("Load graph").performClick()
        waitForIdle()
        assertEquals("sales", loaded)
    }
}
