// Stand-in for the platform web view: shows the URL in a plain frame, fetches nothing.
package com.valralia.platform.webview

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The URL appears as selectable text in an outlined box instead of a rendered page.
 */
@Composable
fun CommonWebView(url: String) {
    Box(
        Modifier.fillMaxSize()
            .padding(8.dp)
            .border(1.dp, MaterialTheme.colorScheme.outline)
            .padding(16.dp),
    ) {
        SelectionContainer { Text(url) }
    }
}
