/*
 * Events a card screen sends once. NavToScreen carries the target screen, the action flag and the
 * parameters as JSON.
 */
package com.valralia.features.dynamic.card

sealed interface CardScreenEvent {
    class NavToScreen(
        val screenId: String,
        val actionFlagId: String,
        val screenParameterValues: String
    ) : CardScreenEvent
}
