/*
 * A circular progress indicator tagged "loading" for UI tests; PageContainer centres it over the
 * page content.
 */
package com.valralia.designsystem.progress

import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

@Composable
fun AppLoadingView(modifier: Modifier = Modifier) {
    CircularProgressIndicator(modifier = modifier.testTag("loading"))
}
