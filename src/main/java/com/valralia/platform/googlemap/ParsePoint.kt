/*
 * Parses WKT point text into a map location.
 */
package com.valralia.platform.googlemap

import com.valralia.platform.googlemap.models.GoogleMapLocation

/**
 * No exponent is accepted, so "1e5" does not match.
 */
private const val NUMBER = """([-+]?(?:\d+\.?\d*|\.\d+))"""
private val POINT = Regex("""^\s*POINT\s*\(\s*$NUMBER\s+$NUMBER\s*\)\s*$""", RegexOption.IGNORE_CASE)

/** Parses WKT `POINT (lon lat)`; null when the text is not such a point. */
fun parsePoint(wkt: String): GoogleMapLocation? {
    // WKT puts x before y, so "POINT (29 41)" gives longitude 29 and latitude 41.
    val (lon, lat) = POINT.matchEntire(wkt)?.destructured ?: return null
    return GoogleMapLocation(latitude = lat.toDouble(), longitude = lon.toDouble())
}
