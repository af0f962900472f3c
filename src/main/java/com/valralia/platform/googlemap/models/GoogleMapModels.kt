/*
 * Plain map models: locations, a camera position and the shapes drawn on a map.
 */
package com.valralia.platform.googlemap.models

data class GoogleMapLocation(val latitude: Double, val longitude: Double)

/** forceUpdate makes an otherwise equal position a new value, so the map moves to it again. */
data class GoogleMapCameraPositionState(
    val zoom: Float = 10f,
    val location: GoogleMapLocation = GoogleMapLocation(0.0, 0.0),
    val forceUpdate: Int = 0,
)

/**
 * A closed set of map overlays, so a when over it needs no else branch.
 */
sealed interface GoogleMapComponent {
    data class Polygon(val points: List<GoogleMapLocation>) : GoogleMapComponent
    data class Marker(val location: GoogleMapLocation) : GoogleMapComponent
    data class Heat(val location: GoogleMapLocation) : GoogleMapComponent
}
