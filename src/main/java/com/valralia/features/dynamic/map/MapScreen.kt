/*
 * Shows a full-screen map for one panel, driven by the state of a `MapScreenModel`, with a column
 * of overlay buttons in the bottom-right corner. On first composition the model is loaded with the
 * panel's GUID, given its JSON data and given a default camera position. The map reports camera
 * moves back to the model, and the model's `cameraPositionTemp`, `mapType` and `components` are
 * fed back into the map. The map type is picked in a bottom sheet that sends its choice back
 * through a result key. The location button first goes through a permission request before the
 * model moves the camera.
 */
package com.valralia.features.dynamic.map

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Layers
import androidx.compose.material.icons.filled.LocationSearching
import androidx.compose.material.icons.filled.Remove
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.bottomSheet.LocalBottomSheetNavigator

import com.valralia.core.navigation.ResultListener
import com.valralia.core.navigation.generateUniqueKey
import com.valralia.core.theme.LocalThemeIsDark
import com.valralia.designsystem.buttons.AppIconButton
import com.valralia.dynamic.models.domain.screen.PanelItemUI
import com.valralia.platform.googlemap.GoogleMapType
import com.valralia.platform.googlemap.GoogleMaps
import com.valralia.platform.permission.PermissionState
import com.valralia.platform.permission.RequestPermission

import kotlinx.coroutines.launch

@Composable
internal fun Screen.MapScreen(panel: PanelItemUI) {
    val viewModel = rememberScreenModel { MapScreenModel() }
    val bottomSheetNavigator = LocalBottomSheetNavigator.current
    val state by viewModel.stateFlow.collectAsState()
    // Keyed on `viewModel`, so these three calls run in this order once per model instance, not on
    // every recomposition.
    LaunchedEffect(viewModel) {
        viewModel.load(panel.sysPanelsGuid)
        viewModel.showInfo(panel.jsonData)
        viewModel.setDefaultPosition(panel)
    }
    Box {
        // `RequestPermission` is composed only while this flag is true. Clearing it in `onResult`
        // removes the request, so it is not shown again on the next recomposition.
        var openLocation by remember { mutableStateOf(false) }
        val scope = rememberCoroutineScope()
        if (openLocation) {
            RequestPermission(
                permission = PermissionState.ACCESS_FINE_LOCATION,
                showRational = true,
                rationalTitle = "App requires access to your location",
                rationalText = "You can enable this permission in the settings",
                onResult = {
                    openLocation = false
                    scope.launch {
                        // The move is launched after any result, granted or not.
                        viewModel.moveToMyLocation()
                    }
                }
            )
        }
        // The camera position flows in a loop: the map shows `cameraPositionTemp`, and each
        // position it reports goes to `setCameraPosition`.
        GoogleMaps(
            modifier = Modifier.fillMaxSize(),
            position = state.cameraPositionTemp,
            mapType = state.mapType,
            darkTheme = LocalThemeIsDark.current.value,
            onChangePosition = {
                viewModel.setCameraPosition(it)
            },
            components = state.components
        )
        // The same key is handed to `MapTypeScreen` and to `ResultListener`, so the sheet's result
        // reaches this listener.
        val mapResultKey by generateUniqueKey()
        ResultListener(mapResultKey) {
            (it as? GoogleMapType)?.let {
                viewModel.setMapType(it)
            }
        }
        // The sheet receives the index of the current type in `GoogleMapType.entries`. For
        // example, with entries [A, B, C] and `mapType` B, it receives 1.
        GoogleMapButtons(
            modifier = Modifier.align(Alignment.BottomEnd).padding(bottom = 16.dp),
            layers = {
                bottomSheetNavigator.show(
                    MapTypeScreen(
                        GoogleMapType.entries.indexOf(state.mapType),
                        mapResultKey
                    )
                )
            },
            moveToMyLocation = {
                openLocation = true
            },
            zoomIn = {
                viewModel.zoomIn()
            },
            zoomOut = {
                viewModel.zoomOut()
            }
        )
    }
}

/**
 * A stateless column of four translucent gray icon buttons, top to bottom: layers, my location,
 * zoom in and zoom out. Each one only forwards its click to the callback the caller passes in.
 */
@Composable
private fun GoogleMapButtons(
    modifier: Modifier = Modifier,
    layers: () -> Unit,
    moveToMyLocation: () -> Unit,
    zoomIn: () -> Unit,
    zoomOut: () -> Unit
) {
    Column(modifier) {
        AppIconButton(
            icon = Icons.Default.Layers,
            color = Color.Gray.copy(alpha = 0.2f),
            onClick = layers
        )
        AppIconButton(
            icon = Icons.Default.LocationSearching,
            color = Color.Gray.copy(alpha = 0.2f),
            onClick = moveToMyLocation
        )
        AppIconButton(
            icon = Icons.Default.Add,
            color = Color.Gray.copy(alpha = 0.2f),
            onClick = zoomIn
        )
        AppIconButton(
            icon = Icons.Default.Remove,
            color = Color.Gray.copy(alpha = 0.2f),
            onClick = zoomOut
        )
    }
}
