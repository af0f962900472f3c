/*
 * Reads the app settings into one DynamicAppConfigs value. Each key comes from a -D system
 * property when one is set and from the app.properties resource otherwise.
 */
package com.valralia.dynamic.configs

import java.util.Properties

data class DynamicAppConfigs(
    val serverUrl: String,
    val startScreenId: String,
    val taskQueueEnabled: Boolean,
    val offlineMode: Boolean,
    /** "latitude,longitude" reported by the device's GPS. */
    val gpsLocation: String,
)

/** The app's settings: src/main/resources/app.properties, each key overridable by a -D property. */
object DynamicAppConfigManager {
    /**
     * Loaded once, when the object is first used; assigning the result of a later load() replaces
     * it for every reader.
     */
    var configsValue: DynamicAppConfigs = load()

    fun load(): DynamicAppConfigs {
        val file = Properties().apply {
            // A missing resource leaves the Properties empty instead of failing.
            DynamicAppConfigManager::class.java.getResourceAsStream("/app.properties")?.use { load(it) }
        }
        // A key missing from both sources becomes blank; toBoolean then gives false for the two
        // flags, since only "true" in any letter case gives true.
        fun value(key: String) = System.getProperty(key) ?: file.getProperty(key).orEmpty()
        return DynamicAppConfigs(
            serverUrl = value("serverUrl"),
            startScreenId = value("startScreenId"),
            taskQueueEnabled = value("taskQueueEnabled").toBoolean(),
            offlineMode = value("offlineMode").toBoolean(),
            gpsLocation = value("gpsLocation"),
        )
    }
}
