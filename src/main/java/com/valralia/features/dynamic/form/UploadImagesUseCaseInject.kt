/*
 * Resolves UploadImagesUseCase from Koin lazily behind a no-argument function type, so
 * construction does no lookup and each call fetches from the chosen scope.
 */
package com.valralia.features.dynamic.form

import com.valralia.dynamic.domain.usecase.task.UploadImagesUseCase
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class UploadImagesUseCaseInject(
    component: KoinComponent,
    qualifier: Qualifier?,
    parameters: (() -> ParametersHolder)?
)
    : () -> UploadImagesUseCase {
    /**
     * Selected once: a KoinScopeComponent resolves from its own scope, otherwise from the root
     * scope of its Koin instance. The captured qualifier and parameters factory go with every
     * lookup.
     */
    private val lazyUploadImagesUseCase: () -> UploadImagesUseCase =
        if (component is KoinScopeComponent) ({
            component.scope.get(
                UploadImagesUseCase::class,
                qualifier,
                parameters
            )
        })
        else
            ({
                component.getKoin().scopeRegistry.rootScope.get(
                    UploadImagesUseCase::class,
                    qualifier,
                    parameters
                )
            })

    /**
     * No result is stored here, so every call goes back to Koin.
     */
    override fun invoke(): UploadImagesUseCase {
        return lazyUploadImagesUseCase.invoke()
    }
}
