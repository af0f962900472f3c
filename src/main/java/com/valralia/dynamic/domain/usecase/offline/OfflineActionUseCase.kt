/*
 * Keeps offline actions in memory and hands them back to screen loading. invoke builds one JSON
 * record per action and files it under the button's actionValue, used as the table, and the new
 * GUID. LoadScreenUseCase reads a table's records and appends them to the matching panels. Koin
 * holds one instance, so both sides share the store.
 */
package com.valralia.dynamic.domain.usecase.offline

import com.valralia.core.models.Either
import com.valralia.core.models.Failure
import com.valralia.dynamic.configs.DynamicAppConfigManager
import com.valralia.dynamic.ext.PARAMETER_PREFIX
import com.valralia.dynamic.models.domain.screen.ButtonUI
import com.valralia.dynamic.models.domain.screen.ScreensParameterUI
import com.valralia.dynamic.models.domain.screen.TaskParameterUI
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

/** In offline mode, keeps each action's record in the app's offline store, by table and new GUID. */
class OfflineActionUseCase {

    /**
     * Maps each table to its records by GUID; linked maps keep insertion order, and a repeated
     * GUID replaces its record.
     */
    private val store = mutableMapOf<String, MutableMap<String, JsonObject>>()

    data class Params(
        val action: ButtonUI,
        val screenParameters: List<ScreensParameterUI>,
        val mappedParameters: List<TaskParameterUI>,
        val stringValues: Map<String, String>,
        val data: JsonElement?,
        val newGuid: String,
    )

    /**
     * An unknown table gives an empty list.
     */
    fun records(table: String): List<JsonObject> = store[table]?.values?.toList().orEmpty()

    /** The record is the first data row overlaid with the string values, then the mapped parameters. */
    suspend operator fun invoke(scope: CoroutineScope, params: Params): Either<Failure, Unit> {
        // With offline mode off, nothing is stored, yet the call still succeeds.
        if (!DynamicAppConfigManager.configsValue.offlineMode) return Either.Right(Unit)
        // Later sources win on a clash, and names lose the "@" prefix. For example, data
        // {"qty":1}, string value "@note"="x" and mapped "@qty"=2 give {"qty":2,"note":"x"}.
        val record = params.data?.jsonObject.orEmpty() +
            params.stringValues.map { (name, value) -> name.removePrefix(PARAMETER_PREFIX) to JsonPrimitive(value) } +
            params.mappedParameters.map { it.parameterName.removePrefix(PARAMETER_PREFIX) to it.parameterValue }
        store.getOrPut(params.action.actionValue) { linkedMapOf() }[params.newGuid] = JsonObject(record)
        return Either.Right(Unit)
    }
}
