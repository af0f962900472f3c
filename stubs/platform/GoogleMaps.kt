// Stand-in for the platform map view: draws the components around the camera on a Canvas.
package com.valralia.platform.googlemap

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.valralia.platform.googlemap.models.GoogleMapCameraPositionState
import com.valralia.platform.googlemap.models.GoogleMapComponent
import com.valralia.platform.googlemap.models.GoogleMapLocation
import java.util.Locale
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sinh
import kotlin.math.tan

/**
 * Projects polygons, markers and heat points with Web Mercator around the camera centre, and pans
 * the camera by dragging, reporting each new position through onChangePosition.
 */
@Composable
fun GoogleMaps(
    modifier: Modifier = Modifier,
    position: GoogleMapCameraPositionState,
    mapType: GoogleMapType,
    darkTheme: Boolean,
    onChangePosition: (GoogleMapCameraPositionState) -> Unit,
    components: List<GoogleMapComponent>,
) {
    // A new position from the caller replaces the camera; every camera move is reported, as a map does.
    val camera = remember(position) { mutableStateOf(position) }
    val currentCamera = rememberUpdatedState(camera)
    val currentOnChange = rememberUpdatedState(onChangePosition)
    LaunchedEffect(position) { currentOnChange.value(position) }
    // Each map type is one flat colour, and no tiles, roads or imagery are drawn.
    val background = when (mapType) {
        GoogleMapType.NORMAL -> if (darkTheme) Color(0xFF242F3E) else Color(0xFFEDE8DC)
        GoogleMapType.SATELLITE -> if (darkTheme) Color(0xFF10200F) else Color(0xFF35522F)
        GoogleMapType.TERRAIN -> if (darkTheme) Color(0xFF2E3826) else Color(0xFFD6E4C2)
        GoogleMapType.HYBRID -> if (darkTheme) Color(0xFF1B2533) else Color(0xFF40566B)
    }
    val textColor = if (darkTheme || mapType == GoogleMapType.SATELLITE || mapType == GoogleMapType.HYBRID) {
        Color.White
    } else {
        Color.Black
    }
    Box(modifier) {
        Canvas(
            Modifier.fillMaxSize().testTag("map").pointerInput(Unit) {
                // Dragging only pans the camera; unlike a real map, there is no pinch or scroll
                // zoom, tilt or rotate gesture.
                detectDragGestures { change, drag ->
                    change.consume()
                    val state = currentCamera.value
                    val size = worldSize(state.value.zoom)
                    val location = state.value.location
                    val x = worldX(location, size) - drag.x
                    val y = worldY(location, size) - drag.y
                    state.value = state.value.copy(location = fromWorld(x, y, size))
                    currentOnChange.value(state.value)
                }
            },
        ) {
            drawRect(background)
            // Offsets are taken in Double before narrowing: the world is too wide for Float at high zoom.
            val size = worldSize(camera.value.zoom)
            val cameraX = worldX(camera.value.location, size)
            val cameraY = worldY(camera.value.location, size)
            fun project(location: GoogleMapLocation) = center + Offset(
                (worldX(location, size) - cameraX).toFloat(),
                (worldY(location, size) - cameraY).toFloat(),
            )
            components.forEach { component ->
                when (component) {
                    is GoogleMapComponent.Polygon -> if (component.points.isNotEmpty()) {
                        val path = Path().apply {
                            component.points.map(::project).forEachIndexed { index, point ->
                                if (index == 0) moveTo(point.x, point.y) else lineTo(point.x, point.y)
                            }
                            close()
                        }
                        drawPath(path, Color(0xFF1E88E5).copy(alpha = 0.3f))
                        drawPath(path, Color(0xFF1E88E5), style = Stroke(width = 2f))
                    }
                    is GoogleMapComponent.Marker -> drawCircle(Color(0xFFE53935), 8f, project(component.location))
                    is GoogleMapComponent.Heat -> drawCircle(
                        Color(0xFFFF9800).copy(alpha = 0.35f),
                        24f,
                        project(component.location),
                    )
                }
            }
        }
        // A caption of type, zoom and camera centre that a real map does not draw.
        Text(
            String.format(
                Locale.ROOT,
                "%s  zoom %.1f  lat %.5f  lon %.5f",
                mapType.name,
                camera.value.zoom,
                camera.value.location.latitude,
                camera.value.location.longitude,
            ),
            Modifier.align(Alignment.TopStart).padding(8.dp),
            color = textColor,
        )
    }
}

// Web Mercator: the world is 256 * 2^zoom px wide and high.
private fun worldSize(zoom: Float) = 256.0 * 2.0.pow(zoom.toDouble())

private fun worldX(location: GoogleMapLocation, size: Double) = (location.longitude + 180) / 360 * size

private fun worldY(location: GoogleMapLocation, size: Double): Double {
    val lat = location.latitude.coerceIn(-85.05112878, 85.05112878) * PI / 180
    return (1 - ln(tan(lat) + 1 / cos(lat)) / PI) / 2 * size
}

private fun fromWorld(x: Double, y: Double, size: Double) = GoogleMapLocation(
    latitude = atan(sinh(PI * (1 - 2 * y.coerceIn(0.0, size) / size))) * 180 / PI,
    longitude = (x / size * 360).mod(360.0) - 180,
)
