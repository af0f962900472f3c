// Stand-in for Voyager's bottom-sheet navigator (not published for desktop), drawn as a material3 sheet.
package cafe.adriel.voyager.navigator.bottomSheet

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import cafe.adriel.voyager.core.model.ScreenModelStore
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.CurrentScreen
import cafe.adriel.voyager.navigator.Navigator

/**
 * Provides the sheet navigator to content and draws its current screen in a ModalBottomSheet;
 * dismissing the sheet calls hide().
 */
val LocalBottomSheetNavigator: ProvidableCompositionLocal<BottomSheetNavigator> =
    staticCompositionLocalOf { error("BottomSheetNavigator not provided") }

/** The screen shown in the sheet is the single item of a Voyager navigator; HiddenScreen means no sheet. */
class BottomSheetNavigator internal constructor(private val navigator: Navigator) {
    val isVisible: Boolean
        get() = navigator.lastItem !is HiddenScreen

    fun show(screen: Screen) {
        navigator.replaceAll(screen)
    }

    fun hide() {
        // The navigator disposes a replaced screen when it next recomposes, and not at all when the
        // new screen has the same key (class), so a show() before then would reuse these models.
        navigator.items.forEach(ScreenModelStore::onDispose)
        navigator.replaceAll(HiddenScreen)
    }
}

private object HiddenScreen : Screen {
    @Composable
    override fun Content() = Unit
}

/**
 * Unlike Voyager's, content takes no navigator argument and there are no sheetContent, shape or
 * colour options, so callers read LocalBottomSheetNavigator instead.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BottomSheetNavigator(content: @Composable () -> Unit) {
    Navigator(HiddenScreen) { navigator ->
        val sheetNavigator = remember(navigator) { BottomSheetNavigator(navigator) }
        CompositionLocalProvider(LocalBottomSheetNavigator provides sheetNavigator) {
            content()
            if (sheetNavigator.isVisible) {
                ModalBottomSheet(
                    onDismissRequest = sheetNavigator::hide,
                    sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
                ) {
                    key(navigator.lastItem) { CurrentScreen() }
                }
            }
        }
    }
}
