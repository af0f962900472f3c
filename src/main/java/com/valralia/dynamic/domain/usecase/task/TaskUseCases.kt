/*
 * Sends tasks and images to the backend. AddTaskUseCase either posts a task or, when the task is
 * marked in memory, appends it to its public queue, which Koin's single instance shares app-wide.
 * UploadImagesUseCase passes the images map through unchanged.
 */
package com.valralia.dynamic.domain.usecase.task

import com.valralia.core.models.Either
import com.valralia.core.models.Failure
import com.valralia.dynamic.data.DynamicApi
import com.valralia.dynamic.data.TaskRequest
import com.valralia.dynamic.models.domain.screen.TaskParameterUI
import com.valralia.dynamic.models.domain.task.CompletedTaskUI
import kotlinx.coroutines.CoroutineScope
import kotlin.uuid.Uuid

class AddTaskUseCase(private val api: DynamicApi) {

    /** The app's in-memory task queue. */
    val queue = mutableListOf<Params>()

    data class Params(
        val taskTitle: String,
        val taskRunGuid: String,
        val taskDefinitionParameters: List<TaskParameterUI>,
        val inMemory: Boolean,
    )

    /** An in-memory task stays in the queue; any other is sent to the backend. */
    suspend operator fun invoke(scope: CoroutineScope, params: Params): Either<Failure, CompletedTaskUI> {
        if (!params.inMemory) {
            return api.addTask(TaskRequest(params.taskTitle, params.taskRunGuid, params.taskDefinitionParameters))
        }
        // A queued task makes no backend call and answers at once with a CompletedTaskUI built
        // from a random UUID string, so this path always succeeds.
        queue += params
        return Either.Right(CompletedTaskUI(Uuid.random().toString()))
    }
}

class UploadImagesUseCase(private val api: DynamicApi) {
    /** Image contents (base64) by field; the result gives each field its file guid. */
    data class Params(val images: Map<String, String>)

    suspend operator fun invoke(scope: CoroutineScope, params: Params): Either<Failure, Map<String, String>> =
        api.uploadImages(params.images)
}
