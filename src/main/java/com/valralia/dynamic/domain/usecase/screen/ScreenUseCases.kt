/*
 * Wraps the screen-related backend calls. LoadScreenUseCase builds the parameter list from what
 * navigation carried and what the user edited, then loads the screen. When an offline table is
 * named, it adds that table's offline records to the panels bound to it. The form items and QR use
 * cases pass their definition and values straight to DynamicApi.
 */
package com.valralia.dynamic.domain.usecase.screen

import com.valralia.core.models.Either
import com.valralia.core.models.Failure
import com.valralia.dynamic.data.DynamicApi
import com.valralia.dynamic.data.FormItemsRequest
import com.valralia.dynamic.data.QrRequest
import com.valralia.dynamic.data.ScreenRequest
import com.valralia.dynamic.data.ScreensParameterRequest
import com.valralia.dynamic.data.mapper.screensParameterPair
import com.valralia.dynamic.domain.usecase.offline.OfflineActionUseCase
import com.valralia.dynamic.models.domain.base.KeyValueUI
import com.valralia.dynamic.models.domain.screen.ScreenUI
import com.valralia.dynamic.models.domain.screen.ScreensParameterUI
import com.valralia.dynamic.models.domain.screen.form.FormDefinitionUI
import kotlinx.coroutines.CoroutineScope

class LoadScreenUseCase(private val api: DynamicApi, private val offlineAction: OfflineActionUseCase) {

    /** screenParameterValues is the JSON array text that navigation carries. */
    data class Params(
        val screenId: String,
        val actionFlagGuid: String,
        val screenParameterValues: String,
        val offlineMainTableSysObjectsGuid: String = "",
        val screenParameters: List<ScreensParameterUI> = emptyList(),
    )

    /** Edited screenParameters win over the carried values; offline records join their table's panels. */
    suspend operator fun invoke(scope: CoroutineScope, params: Params): Either<Failure, ScreenUI> {
        /**
         * Blank text means no carried parameters; otherwise the text must decode as a JSON array
         * of name and value objects.
         */
        val carried = params.screenParameterValues.takeIf { it.isNotBlank() }
            ?.let { DynamicApi.json.decodeFromString<List<ScreensParameterRequest>>(it) }.orEmpty()
        val edited = params.screenParameters.map { screensParameterPair(it.paramName, it.paramValue) }
        val parameters = (carried + edited).associateBy { it.paramName }.values.toList()
        val result = api.loadScreen(ScreenRequest(params.screenId, params.actionFlagGuid, parameters))
        val table = params.offlineMainTableSysObjectsGuid
        /**
         * A failure, or no offline table, returns the server's answer untouched.
         */
        if (result !is Either.Right || table.isBlank()) return result
        val records = offlineAction.records(table)
        /**
         * Offline records go after the server's rows, and only in panels whose
         * offlineMainTableSysObjectsGuid equals the table.
         */
        return Either.Right(result.value.copy(panels = result.value.panels.map { panel ->
            if (panel.screenPanelItem.offlineMainTableSysObjectsGuid == table) panel.copy(jsonData = panel.jsonData + records)
            else panel
        }))
    }
}

class LoadFormItemsUseCase(private val api: DynamicApi) {
    data class Params(val formDefinition: FormDefinitionUI, val parameters: List<ScreensParameterRequest>)

    suspend operator fun invoke(scope: CoroutineScope, params: Params): Either<Failure, List<KeyValueUI>> =
        api.loadFormItems(FormItemsRequest(params.formDefinition, params.parameters))
}

class LoadQRInfoUseCase(private val api: DynamicApi) {
    data class Params(val formDefinition: FormDefinitionUI, val value: String)

    suspend operator fun invoke(scope: CoroutineScope, params: Params): Either<Failure, KeyValueUI> =
        api.loadQRInfo(QrRequest(params.formDefinition, params.value))
}
