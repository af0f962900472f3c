// Stand-in for the server that serves the dynamic screens: answers the app's requests from stubs/backend/data.json.
package stubs.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.valralia.dynamic.configs.DynamicAppConfigManager
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID

/** Starts the backend on [port] (0 picks a free one); its state is loaded from [dataFile] and kept in memory. */
fun startBackend(port: Int, dataFile: Path = Path.of("stubs/backend/data.json")): HttpServer {
    val backend = Backend(Json.parseToJsonElement(Files.readString(dataFile)).jsonObject)
    // No executor is set, so requests are handled one at a time and the state needs no locking.
    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    server.createContext("/") { exchange -> backend.handle(exchange) }
    server.start()
    return server
}

fun main() {
    val server = startBackend(URI(DynamicAppConfigManager.configsValue.serverUrl).port)
    println("Backend running at http://localhost:${server.address.port}")
}

private class NotFound(message: String) : Exception(message)

/** A table of rows whose [key] column identifies a row. */
private class Table(val key: String, val rows: MutableList<JsonObject>)

private class Backend(data: JsonObject) {
    private val screens = data.section("screens")
    private val linkedItems = data.section("linkedItems")
    private val qrCodes = data.section("qrCodes")
    private val polygons = data.section("polygons")
    private val files = data.section("files").mapValuesTo(mutableMapOf()) { it.value.jsonPrimitive.content }
    private val tables = data.section("tables").mapValues { (_, table) ->
        Table(table.jsonObject.text("key"), table.jsonObject.list("rows").toMutableList())
    }

    fun handle(exchange: HttpExchange) {
        val (status, body) = try {
            200 to route(exchange.requestMethod, exchange.requestURI.path, exchange.requestBody.readBytes().decodeToString())
        } catch (e: NotFound) {
            404 to errorBody(e.message)
        } catch (e: Exception) {
            400 to errorBody(e.message ?: e.toString())
        }
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.set("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(method: String, path: String, body: String): JsonElement {
        fun request() = Json.parseToJsonElement(body).jsonObject
        return when {
            method == "POST" && path == "/screen" -> screen(request())
            method == "POST" && path == "/form-items" -> formItems(request())
            method == "POST" && path == "/qr" -> qr(request())
            method == "POST" && path == "/task" -> task(request())
            method == "POST" && path == "/images" -> images(request())
            method == "GET" && path.startsWith("/file/") -> file(path.removePrefix("/file/"))
            method == "GET" && path.startsWith("/polygons/") -> polygons[path.removePrefix("/polygons/")] ?: JsonArray(emptyList())
            else -> throw NotFound("No endpoint $method $path")
        }
    }

    /** The screen with the request's parameter values set and each panel's rows filtered by its parameters. */
    private fun screen(request: JsonObject): JsonElement {
        val id = request.required("screenId")
        val screen = screens[id]?.jsonObject ?: throw NotFound("Screen $id not found")
        val requested = request.pairs("parameters", "paramName", "paramValue")
        val parameters = screen.list("parameters").map { it.withValue(requested) }
        val values = parameters.associate { it.text("paramName") to it.text("paramValue") } + requested
        return screen.with(
            "parameters" to JsonArray(parameters),
            "panels" to JsonArray(screen.list("panels").map { panel(it, values) }),
        )
    }

    private fun panel(panel: JsonObject, values: Map<String, String>): JsonObject {
        val item = panel.section("screenPanelItem")
        val parameters = item.list("parameters").map { it.withValue(values) }
        val rows = panel["table"]?.let { name ->
            table(name.jsonPrimitive.content).rows.filter { row -> parameters.all { row.matches(it) } }
        }
        val result = JsonObject(panel - "table").with("screenPanelItem" to item.with("parameters" to JsonArray(parameters)))
        return if (rows == null) result else result.with("jsonData" to JsonArray(rows))
    }

    /** A blank parameter value does not filter; otherwise the row's column must hold that value. */
    private fun JsonObject.matches(parameter: JsonObject): Boolean {
        val value = parameter.text("paramValue")
        val column = parameter.text("paramName").removePrefix("@")
        return value.isBlank() || (this[column] as? JsonPrimitive)?.content == value
    }

    /** The linked field's items whose parent is the current value of the link's parent parameter. */
    private fun formItems(request: JsonObject): JsonElement {
        val field = request.section("field").text("sysColumnsGuid")
        val link = linkedItems[field]?.jsonObject ?: return JsonArray(emptyList())
        val parent = request.pairs("parameters", "paramName", "paramValue")[link.text("parentParam")].orEmpty()
        return JsonArray(link.list("items").filter { it.text("parent") == parent }.map { JsonObject(it - "parent") })
    }

    private fun qr(request: JsonObject): JsonElement {
        val code = request.required("code")
        return qrCodes[request.section("field").text("name")]?.jsonObject?.get(code) ?: throw NotFound("Unknown code $code")
    }

    /** Logs the task and upserts its parameters, without "@", as a row of the table its taskRunGuid names. */
    private fun task(request: JsonObject): JsonElement {
        val table = table(request.required("taskRunGuid"))
        val record = JsonObject(request.list("parameters").associate {
            it.required("parameterName").removePrefix("@") to (it["parameterValue"] ?: JsonNull)
        })
        val key = (record[table.key] as? JsonPrimitive)?.contentOrNull
        val index = table.rows.indexOfFirst { key != null && (it[table.key] as? JsonPrimitive)?.contentOrNull == key }
        // Columns the task does not send (e.g. geometry) keep the stored row's values.
        if (index >= 0) table.rows[index] = JsonObject(table.rows[index] + record) else table.rows += record
        val taskGuid = UUID.randomUUID().toString()
        println("Task ${request.text("taskTitle")} $taskGuid: $record")
        return JsonObject(mapOf("taskGuid" to JsonPrimitive(taskGuid)))
    }

    private fun images(request: JsonObject): JsonElement = JsonObject(request.mapValues { (_, base64) ->
        val guid = UUID.randomUUID().toString()
        files[guid] = base64.jsonPrimitive.content
        JsonPrimitive(guid)
    })

    private fun file(guid: String): JsonElement = JsonPrimitive(files[guid] ?: throw NotFound("File $guid not found"))

    private fun table(guid: String) = tables[guid] ?: throw NotFound("Table $guid not found")

    private fun errorBody(message: String?) = JsonObject(mapOf("error" to JsonPrimitive(message)))
}

private fun JsonObject.section(key: String): JsonObject = this[key]?.jsonObject ?: JsonObject(emptyMap())

private fun JsonObject.list(key: String): List<JsonObject> = this[key]?.jsonArray?.map { it.jsonObject }.orEmpty()

private fun JsonObject.text(key: String): String = (this[key] as? JsonPrimitive)?.contentOrNull.orEmpty()

private fun JsonObject.required(key: String): String =
    (this[key] as? JsonPrimitive)?.contentOrNull ?: throw IllegalArgumentException("Missing $key")

private fun JsonObject.with(vararg entries: Pair<String, JsonElement>) = JsonObject(this + entries)

/** The list under [key] as a map of its [name] to its [value] fields. */
private fun JsonObject.pairs(key: String, name: String, value: String): Map<String, String> =
    list(key).associate { it.text(name) to it.text(value) }

/** This parameter with its paramValue taken from [values] by its paramName, when there. */
private fun JsonObject.withValue(values: Map<String, String>): JsonObject =
    values[text("paramName")]?.let { with("paramValue" to JsonPrimitive(it)) } ?: this
