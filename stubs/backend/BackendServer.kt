package stubs.backend

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLConnection
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stands in for the app's backend (see the README's stand-ins): section feeds, item images, GeoJSON files,
 * plugin pages, comments, form submissions and password resets. A local HTTP server on the JDK's
 * com.sun.net.httpserver, bound to 127.0.0.1:
 * - GET answers the file of the content folder at the request's path (404 when there is none). In JSON, HTML,
 *   JavaScript and other text files, "{{BASE_URL}}" becomes the server's base URL, as a backend gives absolute URLs.
 * - Any other method is kept, for a test to read back with [posted], and answered 200 with JSON: the file at that
 *   path if there is one, else {"success":true}.
 * - Comments: an item's post URL stands beside its comments file, "X/post" for "X.json" ({"comments": [{"author",
 *   "date", "content"}, ...]}). A comment posted there as {"author", "content"} is kept in memory (the content folder
 *   is never written) and added, dated today, after the file's comments when "X.json" is read again.
 */
class BackendServer private constructor(private val contentFolder: File, port: Int) {

    /** A request the app sent with a body: a form submission, a password reset, a comment... */
    data class Posted(val method: String, val path: String, val query: String?, val contentType: String?, val body: String)

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val posted = CopyOnWriteArrayList<Posted>()
    private val postedComments = ConcurrentHashMap<String, MutableList<JsonNode>>()

    val port: Int get() = server.address.port

    /** What the app's settings give as the base URL. */
    val baseUrl: String get() = "http://127.0.0.1:$port"

    /** Everything posted so far, oldest first. */
    fun posted(): List<Posted> = posted.toList()

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val file = File(contentFolder, path)
        val comments = postedComments[path]
        if (exchange.requestMethod == "GET" && comments != null) {
            val list = if (file.isFile) mapper.readTree(content(file, path)) as ObjectNode else mapper.createObjectNode()
            list.withArray("comments").addAll(comments)
            answer(exchange, 200, JSON, mapper.writeValueAsBytes(list))
        } else if (exchange.requestMethod == "GET") {
            if (file.isFile) answer(exchange, 200, contentType(path), content(file, path))
            else answer(exchange, 404, JSON, """{"error":"not found"}""".toByteArray())
        } else {
            posted.add(Posted(exchange.requestMethod, path, exchange.requestURI.rawQuery, exchange.requestHeaders.getFirst("Content-Type"), body))
            if (path.endsWith("/post")) {
                val comment = mapper.readTree(body)
                postedComments.getOrPut(path.removeSuffix("/post") + ".json") { CopyOnWriteArrayList() }.add(mapper.createObjectNode()
                    .put("author", comment.path("author").asText(""))
                    .put("date", LocalDate.now().format(DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US)))
                    .put("content", comment.path("content").asText("")))
            }
            answer(exchange, 200, JSON, if (file.isFile) content(file, path) else """{"success":true}""".toByteArray())
        }
    }

    private fun contentType(path: String): String =
        URLConnection.guessContentTypeFromName(path) ?: if (path.endsWith("json")) JSON else "application/octet-stream"

    private fun content(file: File, path: String): ByteArray {
        val type = contentType(path)
        val isText = type.startsWith("text/") || type.contains("json") || type.contains("javascript")
        return if (isText) file.readText().replace("{{BASE_URL}}", baseUrl).toByteArray() else file.readBytes()
    }

    private fun answer(exchange: HttpExchange, status: Int, contentType: String, body: ByteArray) {
        exchange.responseHeaders.set("Content-Type", contentType)
        exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    companion object {
        private const val JSON = "application/json"
        private val mapper = ObjectMapper()

        /** Starts serving the content folder on the port (0: a free port). */
        fun start(port: Int, contentFolder: File): BackendServer =
            BackendServer(contentFolder, port).apply {
                server.createContext("/") { handle(it) }
                server.start()
            }
    }
}
