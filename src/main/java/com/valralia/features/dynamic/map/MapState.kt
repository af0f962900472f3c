/*
 * Holds one immutable snapshot of the map screen: map type, polygon, marker and heat overlays, two
 * camera positions, and an empty starting value.
 */
package com.valralia.features.dynamic.map

import com.valralia.platform.googlemap.GoogleMapType
import com.valralia.platform.googlemap.models.GoogleMapCameraPositionState
import com.valralia.platform.googlemap.models.GoogleMapComponent

data class MapState(
    val mapType: GoogleMapType,
    val polygon: List<GoogleMapComponent.Polygon>,
    val points: List<GoogleMapComponent.Marker>,
    val heats: List<GoogleMapComponent.Heat>,
    val cameraPosition: GoogleMapCameraPositionState,
    val cameraPositionTemp: GoogleMapCameraPositionState
) {

    /**
     * Built once per instance in polygon, marker, heat order; copy() builds a new instance, so
     * this list stays in step with the three lists.
     */
    val components: List<GoogleMapComponent> = polygon + points + heats

    companion object {
        /**
         * Empty starting state with both camera positions at their defaults.
         */
        val InitState = MapState(
            mapType = GoogleMapType.NORMAL,
            polygon = listOf(),
            points = listOf(),
            heats = listOf(),
            cameraPosition = GoogleMapCameraPositionState(),
            cameraPositionTemp = GoogleMapCameraPositionState()
        )
    }
}
