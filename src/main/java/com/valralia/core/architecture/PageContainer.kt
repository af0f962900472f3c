/*
 * Lays out a page on a Material Scaffold. The top bar slot stacks topAppBar above header, and
 * actions fill the bottom bar. The content box takes the Scaffold's padding so it clears both
 * bars.
 */
package com.valralia.core.architecture

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.valralia.designsystem.progress.AppLoadingView

/**
 * A page: top bar (or a header that gets [title]), content, a bottom row of actions and a
 * floating button; the loading indicator is drawn over the content while [isLoading].
 */
@Composable
fun PageContainer(
    title: String = "",
    isLoading: Boolean = false,
    topAppBar: @Composable () -> Unit = {},
    header: @Composable (String) -> Unit = {},
    actions: @Composable () -> Unit = {},
    floatingActionButton: @Composable () -> Unit = {},
    content: @Composable () -> Unit,
) {
    Scaffold(
        topBar = {
            Column {
                topAppBar()
                // The header receives title; the default header draws nothing, so title appears
                // only when a header is passed.
                header(title)
            }
        },
        bottomBar = actions,
        floatingActionButton = floatingActionButton,
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            content()
            // Drawn after content in the same Box, so the indicator sits on top while the content
            // stays composed underneath.
            if (isLoading) AppLoadingView(Modifier.align(Alignment.Center))
        }
    }
}
