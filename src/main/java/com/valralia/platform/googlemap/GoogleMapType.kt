/*
 * Base map styles that a map view can be set to.
 */
package com.valralia.platform.googlemap

enum class GoogleMapType { NORMAL, SATELLITE, TERRAIN, HYBRID }
