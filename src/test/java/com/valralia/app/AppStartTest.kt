package com.valralia.app

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.test.waitUntilAtLeastOneExists
import org.junit.After
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class AppStartTest {
    @After
    fun tearDown() = TestApp.stop()

    @Test
    fun startScreenLoadsFromBackend() = runComposeUiTest {
        TestApp.start()
        setContent { App() }
        waitUntilAtLeastOneExists(hasText("Home"), 10_000)
        waitUntilAtLeastOneExists(hasText("All orders"), 10_000)
        onNodeWithText("Customer: Ayla Demir").assertExists()
    }
}
