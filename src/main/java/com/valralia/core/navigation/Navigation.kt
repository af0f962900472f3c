/*
 * Passes results back from sheet screens through one process-wide map keyed by string.
 * hideWithResult stores the result, and a ResultListener watching that key takes it out and calls
 * its callback. generateUniqueKey gives a caller a random key that stays the same across
 * recompositions.
 */
package com.valralia.core.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import cafe.adriel.voyager.navigator.bottomSheet.BottomSheetNavigator
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.update
import kotlin.uuid.Uuid

/** Results handed back by screens, by the key their caller listens on. */
private val results = MutableStateFlow<Map<String, Any?>>(emptyMap())

/** Closes the sheet and hands [result] to the [ResultListener] of [key]. */
fun BottomSheetNavigator.hideWithResult(key: String, result: Any?) {
    hide()
    // A second result under the same key, arriving before the first is taken, replaces it.
    results.update { it + (key to result) }
}

/** Calls [onResult] with each result handed back under [key]. */
@Composable
fun ResultListener(key: String, onResult: (Any?) -> Unit) {
    // The running effect calls the latest onResult without restarting when the lambda changes; it
    // restarts only when key changes.
    val callback by rememberUpdatedState(onResult)
    LaunchedEffect(key) {
        // Whenever the map holds key, the entry is removed before the callback runs, so each
        // result is delivered once and the filter does not match it again.
        results.filter { key in it }.collect { map ->
            results.update { it - key }
            callback(map[key])
        }
    }
}

@Composable
fun generateUniqueKey(): MutableState<String> = remember { mutableStateOf(Uuid.random().toString()) }
