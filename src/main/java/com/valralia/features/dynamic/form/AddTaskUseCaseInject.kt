/*
 * Supplies AddTaskUseCase instances from Koin through a plain no-argument function type. Which
 * scope it searches is fixed at construction. Each call then repeats the lookup with the same
 * qualifier and parameters.
 */
package com.valralia.features.dynamic.form

import com.valralia.dynamic.domain.usecase.task.AddTaskUseCase
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AddTaskUseCaseInject(
    component: KoinComponent,
    qualifier: Qualifier?,
    parameters: (() -> ParametersHolder)?
) : () -> AddTaskUseCase {
    /**
     * A KoinScopeComponent resolves from its own scope. Any other component falls back to the root
     * scope of its Koin instance.
     */
    private val lazyAddTaskUseCase: () -> AddTaskUseCase =
        if (component is KoinScopeComponent) ({
            component.scope.get(
                AddTaskUseCase::class,
                qualifier,
                parameters
            )
        })
        else
            ({
                component.getKoin().scopeRegistry.rootScope.get(
                    AddTaskUseCase::class,
                    qualifier,
                    parameters
                )
            })
    override fun invoke(): AddTaskUseCase {
        return lazyAddTaskUseCase.invoke()
    }
}
