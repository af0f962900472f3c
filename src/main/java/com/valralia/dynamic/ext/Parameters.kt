/*
 * Builds the parameter lists that travel between screens. Each entry is the JSON of a
 * ScreensParameterRequest, the shape LoadScreenUseCase decodes back.
 */
package com.valralia.dynamic.ext

import com.valralia.dynamic.data.ScreensParameterRequest
import com.valralia.dynamic.models.domain.screen.ActionParameterUI
import com.valralia.dynamic.models.domain.screen.EventUI
import com.valralia.dynamic.models.domain.screen.ScreensParameterUI
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Parameter names are column names with this prefix. */
const val PARAMETER_PREFIX = "@"

fun String.addParameterPrefix(): String = PARAMETER_PREFIX + this

/** The parameters as the JSON elements {paramName, paramValue} that navigation carries. */
fun List<ActionParameterUI>.toScreenParameter(): List<JsonElement> =
    map { Json.encodeToJsonElement(ScreensParameterRequest(it.param, it.value)) }

/**
 * The event's parameters for the screen it opens: a parameter's value comes from the clicked row's
 * column, else from the screen parameter of the same name, else it is blank.
 */
fun EventUI.params(info: JsonElement, screenParameters: List<ScreensParameterUI>): List<JsonElement> =
    parameters.map { parameter ->
        val value = info.jsonObject[parameter.column]?.jsonPrimitive?.contentOrNull
            ?: screenParameters.find { it.paramName == parameter.param }?.paramValue
        // Example: row {"id":7} with parameter column "id" gives "7". With no such column but a
        // screen parameter of that name holding "3", it gives "3"; with neither, blank. A JSON
        // null in the row falls through like a missing column.
        Json.encodeToJsonElement(ScreensParameterRequest(parameter.param, value.orEmpty()))
    }
