package net.dalbetra.sandzakoutdoor.stubs.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNamingStrategy
import java.net.BindException
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

/**
 * Replacement for the app's backend (every call of data/ApiService under /api/), for the routing
 * server (POST /route) and for the weather server (GET /v1/forecast), kept in memory on this
 * machine. Written from the app's callers: snake_case JSON through the app's own models, bare
 * arrays, {"error": "..."} bodies.
 *
 * Start alone: `mvn -q test-compile exec:java@backend` (options as system properties:
 * backend.port, backend.staff=name=role,..., backend.release=build=2,version=1.1,min=0,file=PATH).
 * Tests and the app's start command call [start] in-process.
 */
object Backend {
    @OptIn(ExperimentalSerializationApi::class)
    val json = Json {
        namingStrategy = JsonNamingStrategy.SnakeCase
        ignoreUnknownKeys = true
        encodeDefaults = true
        explicitNulls = false
    }

    /** What the replacement printed; a user reads the verification codes here. */
    val log: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())

    /** What the replacement holds; it outlives a [stop] and a later [start] of the servers. */
    lateinit var store: Store
        private set
    private var server: HttpServer? = null
    var baseUrl = ""
        private set

    /** Runs on each request before it is answered, outside the store's lock: a test holds one back, or fails it, here. */
    @Volatile var before: (Req) -> Unit = {}

    fun log(line: String) {
        log += line
        println("[backend] $line")
    }

    /**
     * Starts the servers on [port] unless this process already serves it. [staff] gives roles
     * (editor, admin, superadmin) to these usernames when they register; [release] is the
     * release record app/version answers from.
     */
    @Synchronized
    fun start(
        port: Int = System.getProperty("backend.port")?.toInt() ?: 8181,
        staff: Map<String, String> = parseOptions(System.getProperty("backend.staff")),
        release: Release? = Release.from(parseOptions(System.getProperty("backend.release"))),
    ) {
        if (server != null) return
        val srv = try {
            HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        } catch (e: BindException) {
            return // already served in this process by another loader of this class
        }
        if (!::store.isInitialized) store = Store(staff, release)
        baseUrl = "http://127.0.0.1:$port"
        srv.createContext("/") { ex -> handle(ex) }
        srv.executor = Executors.newFixedThreadPool(4)
        srv.start()
        server = srv
        log("listening on $baseUrl (staff: $staff, release: ${release?.build ?: "none"})")
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    private val routes: List<Route> = Api.routes() + Outside.routes()

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val path = ex.requestURI.rawPath.trim('/').split('/').map { URLDecoder.decode(it, "UTF-8") }
            val match = routes.firstNotNullOfOrNull { r -> r.match(ex.requestMethod, path)?.let { r to it } }
                ?: throw HttpError(404, "Not found.")
            val req = Req(ex, match.second, query(ex.requestURI.rawQuery), baseUrl)
            before(req)
            synchronized(store) {
                if (match.first.auth) req.user = store.authenticate(ex.requestHeaders.getFirst("Authorization"))
                match.first.handler(req)
            }
        } catch (e: HttpError) {
            Reply.error(e.code, e.message!!)
        } catch (e: Exception) {
            log("error on ${ex.requestMethod} ${ex.requestURI}: $e")
            Reply.error(400, e.message ?: "Bad request.")
        }
        ex.responseHeaders.add("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.code, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        ex.responseBody.use { it.write(reply.body) }
    }

    private fun query(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { kv -> kv.substringBefore('=').let { URLDecoder.decode(it, "UTF-8") } to URLDecoder.decode(kv.substringAfter('=', ""), "UTF-8") }

    fun parseOptions(s: String?): Map<String, String> = s.orEmpty().split(',').filter { '=' in it }
        .associate { it.substringBefore('=').trim() to it.substringAfter('=').trim() }

    @JvmStatic
    fun main(args: Array<String>) {
        start()
        Thread.currentThread().join()
    }
}

class HttpError(val code: Int, message: String) : Exception(message)

class Reply(val code: Int, val body: ByteArray, val type: String = "application/json") {
    companion object {
        inline fun <reified T> ok(v: T, code: Int = 200) = Reply(code, Backend.json.encodeToString(v).toByteArray())
        fun error(code: Int, msg: String) = Reply(code, Backend.json.encodeToString(mapOf("error" to msg)).toByteArray())
    }
}

/** One request: path parameters, query, body, and the signed-in user when the route needs one. */
class Req(val ex: HttpExchange, val params: Map<String, String>, val query: Map<String, String>, val base: String) {
    var user: User? = null
    val me: User get() = user!!
    val bytes: ByteArray by lazy { ex.requestBody.readBytes() }
    inline fun <reified T> body(): T = Backend.json.decodeFromString(String(bytes))
    fun p(name: String) = params.getValue(name)
    fun q(name: String) = query[name]?.takeIf { it.isNotEmpty() }
    fun multipart(): Map<String, Part> = Multipart.parse(ex.requestHeaders.getFirst("Content-Type").orEmpty(), bytes)
}

class Route(val method: String, pattern: String, val auth: Boolean, val handler: (Req) -> Reply) {
    private val parts = pattern.split('/')
    fun match(m: String, path: List<String>): Map<String, String>? {
        if (m != method || path.size != parts.size) return null
        val out = HashMap<String, String>()
        for ((p, v) in parts.zip(path)) {
            if (p.startsWith('{')) out[p.trim('{', '}')] = v else if (p != v) return null
        }
        return out
    }
}

/** The release the app may update to; its file is served at files/release/NAME. */
class Release(val build: Int, val version: String, val minBuild: Int, val file: java.io.File?, val notes: String) {
    companion object {
        fun from(o: Map<String, String>): Release? = o["build"]?.let {
            Release(it.toInt(), o["version"] ?: it, o["min"]?.toInt() ?: 0, o["file"]?.let { java.io.File(it) }, o["notes"].orEmpty())
        }
    }
}
