/*
 * Talks to the backend over Java's HttpClient. Each public call picks a path and either POSTs its
 * request as JSON or issues a GET, and send turns the reply into an Either. A transport exception,
 * a non-2xx status and a success are the three outcomes. Only a success is decoded into the
 * caller's type, using the shared json settings that LoadScreenUseCase also uses.
 */
package com.valralia.dynamic.data

import com.valralia.core.models.Either
import com.valralia.core.models.Failure
import com.valralia.dynamic.configs.DynamicAppConfigManager
import com.valralia.dynamic.models.domain.base.KeyValueUI
import com.valralia.dynamic.models.domain.screen.ScreenUI
import com.valralia.dynamic.models.domain.screen.TaskParameterUI
import com.valralia.dynamic.models.domain.screen.form.FormDefinitionUI
import com.valralia.dynamic.models.domain.screen.map.PolygonUI
import com.valralia.dynamic.models.domain.task.CompletedTaskUI
import kotlinx.coroutines.future.await
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

@Serializable
data class ScreensParameterRequest(val paramName: String, val paramValue: String)

/**
 * Body of POST /screen; parameters are the name and value pairs that LoadScreenUseCase has merged
 * from carried and edited values.
 */
@Serializable
data class ScreenRequest(
    val screenId: String,
    val actionFlagGuid: String,
    val parameters: List<ScreensParameterRequest>,
)

@Serializable
data class FormItemsRequest(val field: FormDefinitionUI, val parameters: List<ScreensParameterRequest>)

@Serializable
data class QrRequest(val field: FormDefinitionUI, val code: String)

/**
 * Body of POST /task, sent only for tasks that AddTaskUseCase does not keep in its in-memory
 * queue.
 */
@Serializable
data class TaskRequest(
    val taskTitle: String,
    val taskRunGuid: String,
    val parameters: List<TaskParameterUI>,
)

/** The backend that serves the dynamic screens; the base URL is the serverUrl setting. */
class DynamicApi(private val baseUrl: String = DynamicAppConfigManager.configsValue.serverUrl) {
    /**
     * One client per instance; because Koin keeps one DynamicApi, all calls share it.
     */
    private val client = HttpClient.newHttpClient()

    suspend fun loadScreen(request: ScreenRequest): Either<Failure, ScreenUI> = post("/screen", request)
    suspend fun loadFormItems(request: FormItemsRequest): Either<Failure, List<KeyValueUI>> = post("/form-items", request)
    suspend fun loadQRInfo(request: QrRequest): Either<Failure, KeyValueUI> = post("/qr", request)
    suspend fun addTask(request: TaskRequest): Either<Failure, CompletedTaskUI> = post("/task", request)
    suspend fun uploadImages(images: Map<String, String>): Either<Failure, Map<String, String>> = post("/images", images)
    suspend fun loadFile(fileGuid: String): Either<Failure, String> = get("/file/$fileGuid")
    suspend fun loadPolygons(sysPanelsMapsGuid: String): Either<Failure, List<PolygonUI>> = get("/polygons/$sysPanelsMapsGuid")

    /**
     * Inline and reified so that the body and result types reach kotlinx.serialization without
     * explicit serializers.
     */
    private suspend inline fun <reified B, reified T> post(path: String, body: B): Either<Failure, T> =
        send(HttpRequest.newBuilder(URI(baseUrl + path))
            .header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString(json.encodeToString(body))))

    private suspend inline fun <reified T> get(path: String): Either<Failure, T> =
        send(HttpRequest.newBuilder(URI(baseUrl + path)).GET())

    private suspend inline fun <reified T> send(request: HttpRequest.Builder): Either<Failure, T> {
        val response = try {
            client.sendAsync(request.build(), HttpResponse.BodyHandlers.ofString()).await()
        } catch (e: Exception) {
            // Any exception while sending or waiting, such as a refused connection, becomes this
            // message naming the base URL.
            return Either.Left(Failure("Server unreachable: $baseUrl"))
        }
        if (response.statusCode() !in 200..299) {
            // Uses the body's "error" field when the body is a JSON object that has one. A 404
            // with {"error":"No screen"} gives "No screen", and a non-JSON 500 body gives "Server
            // error 500".
            val message = runCatching {
                json.parseToJsonElement(response.body()).jsonObject["error"]!!.jsonPrimitive.content
            }.getOrElse { "Server error ${response.statusCode()}" }
            return Either.Left(Failure(message))
        }
        return Either.Right(json.decodeFromString<T>(response.body()))
    }

    companion object {
        /**
         * Unknown fields are skipped, and a null or unknown enum name falls back to the property's
         * default. Defaults are written out when encoding.
         */
        val json = Json { ignoreUnknownKeys = true; coerceInputValues = true; encodeDefaults = true }
    }
}
