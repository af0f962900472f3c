/*
 * Fetches a map's polygons by passing its sysPanelsMapsGuid to DynamicApi.loadPolygons; a failure
 * comes back as the API's Either.Left unchanged.
 */
package com.valralia.dynamic.domain.usecase.map

import com.valralia.core.models.Either
import com.valralia.core.models.Failure
import com.valralia.dynamic.data.DynamicApi
import com.valralia.dynamic.models.domain.screen.map.PolygonUI
import kotlinx.coroutines.CoroutineScope

class GetPolygonsForMapListUseCase(private val api: DynamicApi) {
    data class Params(val sysPanelsMapsGuid: String)

    suspend operator fun invoke(scope: CoroutineScope, params: Params): Either<Failure, List<PolygonUI>> =
        api.loadPolygons(params.sysPanelsMapsGuid)
}
