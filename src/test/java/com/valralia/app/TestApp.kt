package com.valralia.app

import cafe.adriel.voyager.core.model.ScreenModelStore
import com.sun.net.httpserver.HttpServer
import com.valralia.dynamic.configs.DynamicAppConfigManager
import com.valralia.features.dynamic.DynamicScreen
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import stubs.backend.startBackend

/** The program as main joins it, against the stub backend started in-process on a free port. */
object TestApp {
    private var server: HttpServer? = null

    fun start(startScreenId: String = "home", offlineMode: Boolean = false, taskQueueEnabled: Boolean = false) {
        stop()
        // Screen models outlive a test's composition; each test starts from none.
        listOf("home", "orders", "order", "cards", "charts", "map", "web").forEach {
            ScreenModelStore.onDispose(DynamicScreen(it, "", ""))
        }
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
        server?.stop(0)
    }

    fun stop() {
        stopBackend()
        server = null
        stopKoin()
    }
}
