/*
 * Serializable map data: a zoom and centre for the camera, and polygons as rings of coordinates.
 * Every field has a default, so missing keys decode to zero coordinates and zoom 10.
 */
package com.valralia.dynamic.models.domain.screen.map

import kotlinx.serialization.Serializable

@Serializable
data class CoordinateUI(val latitude: Double = 0.0, val longitude: Double = 0.0)

@Serializable
data class CentroidUI(val coordinate: CoordinateUI = CoordinateUI())

@Serializable
data class MapDefinitionUI(val zoom: Float = 10f, val centroid: CentroidUI = CentroidUI())

/** Each ring of the polygon is a list of coordinates. */
@Serializable
data class PolygonUI(val polygon: List<List<CoordinateUI>> = emptyList())
