/*
 * Shows a bottom-sheet list with one tappable row per GoogleMapType entry, putting a check icon on
 * the row whose position equals selectedIndex. Tapping a row calls hideWithResult, which hides the
 * sheet and passes the tapped entry under resultKey.
 */
package com.valralia.features.dynamic.map

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.bottomSheet.LocalBottomSheetNavigator

import com.valralia.core.architecture.PageContainer
import com.valralia.core.navigation.hideWithResult
import com.valralia.designsystem.text.AppText
import com.valralia.platform.googlemap.GoogleMapType

/**
 * selectedIndex is matched against each entry's position in GoogleMapType.entries, so it must
 * follow that order; for example, 1 marks the second entry.
 */
class MapTypeScreen(
    private val selectedIndex: Int,
    private val resultKey: String,
) : Screen {

    @Composable
    override fun Content() {
        // Captured during composition so the click lambdas below can hide this same sheet later.
        val bottomSheetNavigator = LocalBottomSheetNavigator.current

        PageContainer(
            floatingActionButton = {},
        ) {
            Column(
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top,
                modifier = Modifier,
            ) {
                GoogleMapType.entries.forEachIndexed { index, googleMapType ->
                    // Closes the sheet and hands the chosen map type back under resultKey
                    val onClick = remember(bottomSheetNavigator, this@MapTypeScreen, googleMapType) {
                        {
                            bottomSheetNavigator.hideWithResult(
                                resultKey,
                                googleMapType,
                            )
                        }
                    }

                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(onClick = onClick)
                            .padding(16.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Shows the enum constant name as-is. weight(1f) fills the spare width,
                        // which pushes the check icon to the row's end.
                        AppText(
                            text = googleMapType.name,
                            modifier = Modifier.weight(1f),
                        )
                        // With a negative or too-large selectedIndex, no row gets the icon.
                        if (index == selectedIndex)
                            Icon(
                                imageVector = Icons.Default.Check,
                                contentDescription = null,
                            )
                    }
                }
            }
        }
    }
}
