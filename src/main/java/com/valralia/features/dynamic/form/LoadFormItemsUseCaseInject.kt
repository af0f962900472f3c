/*
 * Defers resolving LoadFormItemsUseCase from Koin behind a plain function type, so no lookup
 * happens until the object is invoked.
 */
package com.valralia.features.dynamic.form

import com.valralia.dynamic.domain.usecase.screen.LoadFormItemsUseCase
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class LoadFormItemsUseCaseInject(
    component: KoinComponent,
    qualifier: Qualifier?,
    parameters: (() -> ParametersHolder)?
)
    : () -> LoadFormItemsUseCase {
    /**
     * Chosen once at construction: a KoinScopeComponent resolves from its own scope, otherwise the
     * root scope is used. The qualifier and parameters factory are captured and passed on
     * unchanged.
     */
    private val lazyLoadFormItemsUseCase: () -> LoadFormItemsUseCase =
        if (component is KoinScopeComponent) ({
            component.scope.get(
                LoadFormItemsUseCase::class,
                qualifier,
                parameters
            )
        })
        else
            ({
                component.getKoin().scopeRegistry.rootScope.get(
                    LoadFormItemsUseCase::class,
                    qualifier,
                    parameters
                )
            })

    /**
     * Each call performs a fresh lookup, so a missing definition fails here rather than when the
     * object is built.
     */
    override fun invoke(): LoadFormItemsUseCase {
        return lazyLoadFormItemsUseCase()
    }
}
