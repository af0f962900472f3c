// Stand-in for the device's GPS location service: the fix is the gpsLocation setting "lat,lon".
package com.valralia.platform.googlemap

import com.valralia.dynamic.configs.DynamicAppConfigManager
import com.valralia.platform.googlemap.models.GoogleMapLocation

/**
 * A malformed setting, such as "1,2,3" or "a,2", throws instead of giving a fix.
 */
class GPSLocationService {
    /** Null until a one-time fix was taken, then the last fix. */
    @Volatile
    var latestGPSLocation: GoogleMapLocation? = null
        private set

    suspend fun getCurrentGPSLocationOneTime(): GoogleMapLocation {
        val setting = DynamicAppConfigManager.configsValue.gpsLocation
        val parts = setting.split(",").map { it.trim().toDoubleOrNull() }
        val (lat, lon) = parts.filterNotNull().takeIf { it.size == 2 && parts.size == 2 }
            ?: error("gpsLocation setting \"$setting\" is not \"lat,lon\"")
        return GoogleMapLocation(latitude = lat, longitude = lon).also { latestGPSLocation = it }
    }
}
