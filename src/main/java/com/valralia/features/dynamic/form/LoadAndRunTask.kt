/*
 * Starts a button's task by calling the view model's addTaskUseCase with parameters built from the
 * button and the already-mapped list. The Either result is returned unchanged.
 */
package com.valralia.features.dynamic.form

import com.valralia.core.models.Either
import com.valralia.core.models.Failure
import com.valralia.dynamic.configs.DynamicAppConfigManager
import com.valralia.dynamic.domain.usecase.task.AddTaskUseCase
import com.valralia.dynamic.models.domain.screen.ButtonUI
import com.valralia.dynamic.models.domain.screen.TaskParameterUI
import com.valralia.dynamic.models.domain.task.CompletedTaskUI
import kotlinx.coroutines.CoroutineScope

internal class LoadAndRunTask(
    private val viewModel: FormViewModel,
    private val action: ButtonUI,
    private val mappedParameters: List<TaskParameterUI>
) {
    suspend operator fun invoke(coroutineScope: CoroutineScope): Either<Failure, CompletedTaskUI> {
        // The button name becomes the task title and its actionValue the run guid. inMemory is
        // read from the global config on every call, so a change to taskQueueEnabled affects the
        // next run.
        return viewModel.addTaskUseCase(
            coroutineScope,
            AddTaskUseCase.Params(
                taskTitle = action.name,
                taskRunGuid = action.actionValue,
                taskDefinitionParameters = mappedParameters,
                inMemory = DynamicAppConfigManager.configsValue.taskQueueEnabled
            )
        )
    }
}
