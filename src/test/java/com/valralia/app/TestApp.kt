/*
 * Test harness that runs the app against an in-process stub backend. start tears down any earlier
 * run, starts the backend, points the config at it and then starts Koin; stop undoes both. The
 * helpers wait up to ten seconds for text on screen or for a flow value.
 */
package com.valralia.app

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.waitUntilAtLeastOneExists
import com.sun.net.httpserver.HttpServer
import com.valralia.dynamic.configs.DynamicAppConfigManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import stubs.backend.startBackend

/** The program as main joins it, against the stub backend started in-process on a free port. */
object TestApp {
    private var server: HttpServer? = null

    fun start(startScreenId: String = "home", offlineMode: Boolean = false, taskQueueEnabled: Boolean = false) {
        // Calling stop first lets a test call start again without a leftover server or Koin
        // context.
        stop()
        // Port 0 asks the system for any free port, which is read back below from the bound
        // address.
        val backend = startBackend(0)
        server = backend
        DynamicAppConfigManager.configsValue = DynamicAppConfigManager.load().copy(
            serverUrl = "http://localhost:${backend.address.port}",
            startScreenId = startScreenId,
            offlineMode = offlineMode,
            taskQueueEnabled = taskQueueEnabled,
        )
        startKoin { modules(appModule) }
    }

    /** Stops the backend only, as when the server goes down. */
    fun stopBackend() {
        // Waits no time for open exchanges to finish.
        server?.stop(0)
    }

    fun stop() {
        stopBackend()
        server = null
        stopKoin()
    }
}

/**
 * Fails after ten seconds if no node has the text. substring lets a longer text match.
 */
@OptIn(ExperimentalTestApi::class)
fun ComposeUiTest.awaitText(text: String, substring: Boolean = false) =
    waitUntilAtLeastOneExists(hasText(text, substring), 10_000)

/** Waits for a side effect of [flow], with a time limit. */
fun <T> awaitEffect(flow: Flow<T>, predicate: (T) -> Boolean = { true }): T =
    runBlocking { withTimeout(10_000) { flow.first(predicate) } }
