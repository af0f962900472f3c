/*
 * Registers the app's shared objects with Koin. Each single is built once, on its first request,
 * and is then handed to every caller. The use cases get their DynamicApi and OfflineActionUseCase
 * through get(), which resolves by type, so all of them use one HTTP client and share one offline
 * store.
 */
package com.valralia.app

import com.valralia.dynamic.data.DynamicApi
import com.valralia.dynamic.domain.usecase.map.GetPolygonsForMapListUseCase
import com.valralia.dynamic.domain.usecase.offline.OfflineActionUseCase
import com.valralia.dynamic.domain.usecase.screen.LoadFormItemsUseCase
import com.valralia.dynamic.domain.usecase.screen.LoadQRInfoUseCase
import com.valralia.dynamic.domain.usecase.screen.LoadScreenUseCase
import com.valralia.dynamic.domain.usecase.task.AddTaskUseCase
import com.valralia.dynamic.domain.usecase.task.UploadImagesUseCase
import com.valralia.dynamic.ui.content.custom.CustomContainerManager
import com.valralia.platform.googlemap.GPSLocationService
import org.koin.dsl.module

val appModule = module {
    single { DynamicApi() }
    single { OfflineActionUseCase() }
    single { LoadScreenUseCase(get(), get()) }
    single { LoadFormItemsUseCase(get()) }
    single { LoadQRInfoUseCase(get()) }
    single { AddTaskUseCase(get()) }
    single { UploadImagesUseCase(get()) }
    single { GetPolygonsForMapListUseCase(get()) }
    single { CustomContainerManager() }
    single { GPSLocationService() }
}
