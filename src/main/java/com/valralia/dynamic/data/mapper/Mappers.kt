/*
 * Builds request parameters: screensParameterPair wraps a name and value for screen requests, and
 * toRequest turns an action parameter and its form value into a task parameter.
 */
package com.valralia.dynamic.data.mapper

import com.valralia.dynamic.data.ScreensParameterRequest
import com.valralia.dynamic.models.domain.screen.ActionParameterUI
import com.valralia.dynamic.models.domain.screen.TaskParameterUI
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull

fun screensParameterPair(paramName: String, paramValue: String) = ScreensParameterRequest(paramName, paramValue)

/** The action parameter with the form's value for it; a missing value is JSON null. */
fun ActionParameterUI.toRequest(value: JsonElement?) = TaskParameterUI(param, value ?: JsonNull)
