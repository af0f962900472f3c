/*
 * Gives callers a deferred way to obtain OfflineActionUseCase from Koin, exposed as a function
 * type so the lookup runs only when invoked.
 */
package com.valralia.features.dynamic.form

import com.valralia.dynamic.domain.usecase.offline.OfflineActionUseCase
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class OfflineActionUseCaseInject(
    component: KoinComponent,
    qualifier: Qualifier?,
    parameters: (() -> ParametersHolder)?
)
    : () -> OfflineActionUseCase {
    /**
     * Fixed when the object is built: a KoinScopeComponent uses its own scope, and any other
     * component uses its Koin root scope. The qualifier and parameters factory are captured for
     * every lookup.
     */
    private val lazyOfflineActionUseCase: () -> OfflineActionUseCase =
        if (component is KoinScopeComponent) ({
            component.scope.get(
                OfflineActionUseCase::class,
                qualifier,
                parameters
            )
        })
        else
            ({
                component.getKoin().scopeRegistry.rootScope.get(
                    OfflineActionUseCase::class,
                    qualifier,
                    parameters
                )
            })
    /**
     * Each call repeats the lookup, so a missing definition surfaces only at call time.
     */
    override fun invoke(): OfflineActionUseCase {
        return lazyOfflineActionUseCase()
    }
}
