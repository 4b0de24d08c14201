// Stand-in for the app's REST backend (the IWebService endpoints), run on 127.0.0.1 with the
// JDK's HTTP server. State is kept in memory, seeded from stubs/server/seed.json; every answer is
// computed from that state and the request. Areas add their endpoints to the route table from
// their own files (see AREAS below).
package stubs.server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

/** One request as the handlers see it: path parameters, query, headers and body. */
class Call(
    val method: String,
    val path: String,
    val params: Map<String, String>,
    val query: Map<String, String>,
    private val exchange: HttpExchange,
    val body: String
) {
    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)

    /** The raw token of "Authorization: Bearer <token>". */
    val token: String? get() = header("Authorization")?.removePrefix("Bearer ")?.trim()?.ifEmpty { null }

    fun json(): JsonObject = try {
        JsonParser.parseString(body).asJsonObject
    } catch (e: RuntimeException) {
        JsonObject()
    }
}

/** An answer: HTTP code and a body that Gson writes as JSON (a ByteArray is sent as it is). */
class Reply(val code: Int, val body: Any?)

fun ok(description: String?, data: Any? = null) =
    Reply(200, mapOf("state" to "ok", "description" to description, "data" to data))

fun fail(code: Int, description: String, state: String = "err", data: Any? = null) =
    Reply(code, mapOf("state" to state, "description" to description, "data" to data))

/** Routes by verb and path template ("v1/Users/{user_code}/Roles"); a trailing "/" is ignored. */
class RouteTable {
    private class Route(val method: String, val regex: Regex, val names: List<String>, val handler: (Call) -> Reply)

    private val routes = mutableListOf<Route>()

    fun add(method: String, template: String, handler: (Call) -> Reply) {
        val names = Regex("\\{([^}]+)}").findAll(template).map { it.groupValues[1] }.toList()
        val pattern = template.trim('/').split('/').joinToString("/") {
            if (it.startsWith("{")) "([^/]*)" else Regex.escape(it)
        }
        routes.add(Route(method, Regex(pattern), names, handler))
    }

    fun find(method: String, path: String): Pair<(Call) -> Reply, Map<String, String>>? {
        val clean = path.trim().trim('/')
        for (route in routes) {
            if (route.method != method) continue
            val match = route.regex.matchEntire(clean) ?: continue
            return route.handler to route.names.zip(match.groupValues.drop(1)).toMap()
        }
        return null
    }
}

/** Each area of the backend registers its endpoints here. */
val AREAS: List<(RouteTable, State) -> Unit> = listOf(::signInRoutes, ::userRoutes, ::offlineDataRoutes, ::registerRoutes, ::homeRoutes, ::clubRoutes, ::searchRoutes, ::profileRoutes, ::settingsRoutes, ::filterRoutes, ::collectionRoutes, ::editRoutes, ::groupRoutes, ::contactRoutes)

class StubServer(val state: State = State.load()) {
    private val gson: Gson = GsonBuilder().serializeNulls().create()
    private val routes = RouteTable().also { table -> AREAS.forEach { it(table, state) } }
    private var server: HttpServer? = null

    /** The base URL, ending in "/", once started. */
    lateinit var url: String
        private set

    fun start(port: Int = 0): StubServer {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext("/") { handle(it) }
        http.start()
        server = http
        url = "http://127.0.0.1:${http.address.port}/"
        state.baseUrl = url
        return this
    }

    fun stop() {
        server?.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val path = exchange.requestURI.rawPath.split('/').joinToString("/") { URLDecoder.decode(it, "UTF-8") }
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val found = routes.find(exchange.requestMethod, path)
            if (found == null) fail(404, "آدرس پیدا نشد")
            else found.first(Call(exchange.requestMethod, path, found.second, query(exchange), exchange, body))
        } catch (e: Exception) {
            e.printStackTrace()
            fail(500, "خطای سرور")
        }
        log("${exchange.requestMethod} ${exchange.requestURI} -> ${reply.code}")
        val file = reply.body as? ByteArray
        val bytes = if (reply.code == 204) ByteArray(0) else file ?: gson.toJson(reply.body).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", if (file != null) "application/octet-stream" else "application/json; charset=utf-8")
        exchange.sendResponseHeaders(reply.code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val parts = it.split('=', limit = 2)
            URLDecoder.decode(parts[0], "UTF-8") to URLDecoder.decode(parts.getOrElse(1) { "" }, "UTF-8")
        }

    companion object {
        /** Starts a server on a free port for a test and points the app's endpoint setting at it. */
        fun startForTests(): StubServer = StubServer().start().also {
            System.setProperty("webservice.endpoint", it.url)
        }
    }
}

fun log(line: String) = println("[stub-server] $line")

/** Starts the server alone: `main [port]`, else the property stub.server.port, else 8080. */
fun main(args: Array<String>) {
    val server = StubServer().start((args.firstOrNull() ?: System.getProperty("stub.server.port") ?: "8080").toInt())
    log("listening on ${server.url}")
}
