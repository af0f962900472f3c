package com.valralia.features.dynamic.form

import com.valralia.dynamic.domain.usecase.offline.OfflineActionUseCase
import com.valralia.dynamic.domain.usecase.screen.LoadFormItemsUseCase
import com.valralia.dynamic.domain.usecase.screen.LoadQRInfoUseCase
import com.valralia.dynamic.domain.usecase.task.AddTaskUseCase
import com.valralia.dynamic.domain.usecase.task.UploadImagesUseCase
import com.valralia.dynamic.data.DynamicApi
import org.junit.After
import org.junit.Test
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.component.createScope
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.dsl.module
import org.koin.mp.KoinPlatform
import kotlin.test.assertNotSame
import kotlin.test.assertSame

/** J15: each provider resolves on every invoke, from a scope component's own scope, else the root. */
class UseCaseInjectTest {
    private class ScopedCaller : KoinScopeComponent {
        override val scope: Scope by lazy { createScope(this) }
    }

    @After
    fun tearDown() = stopKoin()

    @Test
    fun providersResolveFromTheScopeElseTheRoot() {
        val api = DynamicApi("http://localhost:1")
        startKoin {
            modules(module {
                factory { AddTaskUseCase(api) }
                single { OfflineActionUseCase() }
                single { LoadFormItemsUseCase(api) }
                single { LoadQRInfoUseCase(api) }
                single { UploadImagesUseCase(api) }
                scope(named<ScopedCaller>()) { scoped { OfflineActionUseCase() } }
            })
        }
        val root = object : KoinComponent {}
        val addTask = AddTaskUseCaseInject(root, null, null)
        assertNotSame(addTask(), addTask())
        val rootOffline = KoinPlatform.getKoin().get<OfflineActionUseCase>()
        assertSame(rootOffline, OfflineActionUseCaseInject(root, null, null)())
        val koin = KoinPlatform.getKoin()
        assertSame(koin.get<LoadFormItemsUseCase>(), LoadFormItemsUseCaseInject(root, null, null)())
        assertSame(koin.get<LoadQRInfoUseCase>(), LoadQRInfoUseCaseInject(root, null, null)())
        assertSame(koin.get<UploadImagesUseCase>(), UploadImagesUseCaseInject(root, null, null)())
        val scoped = OfflineActionUseCaseInject(ScopedCaller(), null, null)
        assertSame(scoped(), scoped())
        assertNotSame(rootOffline, scoped())
    }
}
