/*
 * Wraps the Koin lookup of LoadQRInfoUseCase in a no-argument function that callers can hold and
 * invoke whenever the use case is needed.
 */
package com.valralia.features.dynamic.form

import com.valralia.dynamic.domain.usecase.screen.LoadQRInfoUseCase
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class LoadQRInfoUseCaseInject(
    component: KoinComponent,
    qualifier: Qualifier?,
    parameters: (() -> ParametersHolder)?
)
    : () -> LoadQRInfoUseCase {
    /**
     * The branch is taken once. Scope components search their own scope and others search the root
     * scope of their Koin instance. Both pass the same qualifier and parameters factory.
     */
    private val lazyLoadQRInfoUseCase: () -> LoadQRInfoUseCase =
        if (component is KoinScopeComponent) ({
            component.scope.get(
                LoadQRInfoUseCase::class,
                qualifier,
                parameters
            )
        })
        else
            ({
                component.getKoin().scopeRegistry.rootScope.get(
                    LoadQRInfoUseCase::class,
                    qualifier,
                    parameters
                )
            })

    /**
     * Resolves anew on every invocation rather than caching a result here.
     */
    override fun invoke(): LoadQRInfoUseCase {
        return lazyLoadQRInfoUseCase()
    }
}
