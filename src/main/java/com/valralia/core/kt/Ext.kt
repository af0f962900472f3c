/*
 * Null helpers: a nullable string becomes a JSON value, and a nullable Double falls back to 0.0.
 */
package com.valralia.core.kt

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

/** A string as a JSON value; null becomes JsonNull. */
fun String?.encodeElement(): JsonElement = if (this == null) JsonNull else JsonPrimitive(this)

fun Double?.orEmpty(): Double = this ?: 0.0
