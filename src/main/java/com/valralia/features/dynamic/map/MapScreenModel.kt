/*
 * Map screen state under Orbit MVI: polygon rings loaded for a map list, markers parsed from JSON
 * geometry strings, map type and camera. setCameraPosition stores the camera the map last reported
 * in cameraPosition. The zoom buttons, moveToMyLocation and setDefaultPosition write the camera to
 * show into cameraPositionTemp. The zoom and my-location requests copy the reported camera and
 * change one field.
 */
package com.valralia.features.dynamic.map

import com.valralia.core.architecture.BaseScreenModel
import com.valralia.dynamic.domain.usecase.map.GetPolygonsForMapListUseCase
import com.valralia.dynamic.models.domain.screen.PanelItemUI
import com.valralia.dynamic.models.domain.screen.map.CoordinateUI
import com.valralia.platform.googlemap.GPSLocationService
import com.valralia.platform.googlemap.GoogleMapType
import com.valralia.platform.googlemap.models.GoogleMapCameraPositionState
import com.valralia.platform.googlemap.models.GoogleMapComponent
import com.valralia.platform.googlemap.models.GoogleMapLocation
import com.valralia.platform.googlemap.parsePoint
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.koin.core.component.inject
import org.orbitmvi.orbit.syntax.simple.intent
import org.orbitmvi.orbit.syntax.simple.reduce

class MapScreenModel : BaseScreenModel<MapState, Any>(initialState = MapState.InitState) {

	private val getPolygonsForMapListUseCase: GetPolygonsForMapListUseCase by inject()
	private val locationService: GPSLocationService by inject()

	fun load(sysPanelsMapsGuid: String) =
		intent {
			launchOperation(
				{ getPolygonsForMapListUseCase(this, GetPolygonsForMapListUseCase.Params(sysPanelsMapsGuid)) },
				onSuccess = { polygons ->

					// Every ring of every polygon becomes its own map polygon
					val polygon = polygons.map { polygonUI ->
						polygonUI.polygon.map { points ->
							GoogleMapComponent.Polygon(
								points.map { point -> toGoogleMapLocation(point) }
							)
						}
					}.flatten()

					reduceLocal {
						// Replaces the whole polygon list, so an empty result clears every drawn
						// polygon.
						state.copy(polygon = polygon)
					}
				},
			)
		}

	fun showInfo(jsonData: List<JsonElement>) =
		intent {
			// Entries with no geometry, or whose geometry text contains "null" anywhere, are
			// dropped, as are strings parsePoint returns null for; jsonObject and jsonPrimitive
			// throw on non-object entries or non-primitive geometry.
			val points = jsonData
				.map { it.jsonObject["geometry"]?.jsonPrimitive?.content }
				.filterNotNull()
				.filter { !it.contains("null") }
				.mapNotNull { parsePoint(it) }
				.map { GoogleMapComponent.Marker(location = it) }

			// Markers are replaced as a whole set, not merged with earlier ones.
			reduce {
				state.copy(
					points = points,
				)
			}
		}

	fun setCameraPosition(cameraPosition: GoogleMapCameraPositionState) =
		intent {
			reduce {
				// Only the reported position goes here; it is the base that the zoom and
				// my-location requests copy.
				state.copy(cameraPosition = cameraPosition)
			}
		}

	fun moveToMyLocation() =
		intent {
			// A cached fix is preferred, and a one-time request is made only when none exists yet.
			val myLocation = locationService.latestGPSLocation ?: locationService.getCurrentGPSLocationOneTime()

			reduce {
				// forceUpdate grows on each tap, e.g. 2 to 3, so a repeat tap at an unchanged
				// location still gives a changed request.
				state.copy(
					cameraPositionTemp = state.cameraPosition.copy(
						location = myLocation,
						forceUpdate = state.cameraPosition.forceUpdate + 1,
					)
				)
			}
		}

	fun zoomIn() =
		intent {
			// Only the starting zoom is checked, so 22.5 still steps to 23.5. Both zoom buttons keep
			// the last reported location, so a drag on the map is not undone.
			if (state.cameraPositionTemp.zoom >= 23f) return@intent

			reduce {
				state.copy(
					cameraPositionTemp = state.cameraPosition.copy(
						zoom = state.cameraPositionTemp.zoom + 1,
					)
				)
			}
		}

	fun zoomOut() =
		intent {
			// Mirrors zoomIn: 3.5 still steps down to 2.5.
			if (state.cameraPositionTemp.zoom <= 3f) return@intent

			reduce {
				state.copy(
					cameraPositionTemp = state.cameraPosition.copy(
						zoom = state.cameraPositionTemp.zoom - 1,
					)
				)
			}
		}

	fun setDefaultPosition(panel: PanelItemUI) =
		intent {
			reduce {
				// Built from the panel's map definition alone, with no fields taken from the
				// current camera.
				state.copy(
					cameraPositionTemp = GoogleMapCameraPositionState(
						zoom = panel.screenPanelItem.mapDefinition.zoom,
						location = toGoogleMapLocation(panel.screenPanelItem.mapDefinition.centroid.coordinate),
					)
				)
			}
		}

	fun setMapType(mapType: GoogleMapType) =
		intent {
			reduce {
				state.copy(mapType = mapType)
			}
		}

	private fun toGoogleMapLocation(coordinate: CoordinateUI) =
		GoogleMapLocation(
			latitude = coordinate.latitude,
			longitude = coordinate.longitude,
		)

}
