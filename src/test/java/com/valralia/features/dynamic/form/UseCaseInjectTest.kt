/*
 * Checks AddTaskUseCaseInject and OfflineActionUseCaseInject against a bare Koin module. A factory
 * yields a new object each time, so two different results prove resolution on every invoke. A
 * KoinScopeComponent is served its own scoped instance instead of the root single.
 */
package com.valralia.features.dynamic.form

import com.valralia.dynamic.domain.usecase.offline.OfflineActionUseCase
import com.valralia.dynamic.domain.usecase.task.AddTaskUseCase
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

/** Each use-case provider resolves on every invoke, from a scope component's own scope, else the root. */
class UseCaseInjectTest {
    private class ScopedCaller : KoinScopeComponent {
        /**
         * lazy creates the scope on first use. createScope names it by ScopedCaller's type, which
         * is the qualifier that named<ScopedCaller>() matches in the module.
         */
        override val scope: Scope by lazy { createScope(this) }
    }

    @After
    fun tearDown() = stopKoin()

    @Test
    fun providersResolveFromTheScopeElseTheRoot() {
        startKoin {
            modules(module {
                // Nothing is sent to this address; the test only compares instances.
                factory { AddTaskUseCase(DynamicApi("http://localhost:1")) }
                single { OfflineActionUseCase() }
                scope(named<ScopedCaller>()) { scoped { OfflineActionUseCase() } }
            })
        }
        // A plain KoinComponent has no scope of its own, so the root factory serves it.
        val addTask = AddTaskUseCaseInject(object : KoinComponent {}, null, null)
        assertNotSame(addTask(), addTask())
        val scoped = OfflineActionUseCaseInject(ScopedCaller(), null, null)
        assertSame(scoped(), scoped())
        // The scoped instance is kept per scope and is not the root single.
        assertNotSame(KoinPlatform.getKoin().get<OfflineActionUseCase>(), scoped())
    }
}
