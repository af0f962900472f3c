/*
 * Mutable holder for host-registered content. content is null until set, and onLoadGraph does
 * nothing by default.
 */
package com.valralia.dynamic.ui.content.custom

import androidx.compose.runtime.Composable

/**
 * Where a hosting program registers the custom content that showCustom screens draw above their
 * panels, and the handler of its load-graph action.
 */
class CustomContainerManager {
    var content: (@Composable (onLoadGraph: (String) -> Unit) -> Unit)? = null
    var onLoadGraph: (String) -> Unit = {}
}
