/*
 * Shows a dynamic panel as web content by handing the URL from its screenPanelItem to
 * CommonWebView.
 */
package com.valralia.features.dynamic.web

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import com.valralia.dynamic.models.domain.screen.PanelItemUI
import com.valralia.platform.webview.CommonWebView

@Composable fun Screen.WebScreen(panel: PanelItemUI) {
    CommonWebView(panel.screenPanelItem.url)
}
