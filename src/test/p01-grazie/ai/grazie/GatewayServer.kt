/*
 * Runs an HTTP server on the loopback address for tests. json and sse register a fixed answer for
 * a path, and each request to a registered path is recorded before it is answered. Tests create
 * the server, register paths, pass url and httpClient to the client under test, then inspect
 * requests. A use block makes close stop the server.
 */
package ai.grazie

import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.ktor.GrazieKtorHTTPClient
import ai.grazie.utils.http.JsonKtorHTTPClient
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import io.ktor.client.HttpClient
import io.ktor.client.engine.java.Java
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A gateway on localhost for the tests: answers each path with a fixed status and body, or with
 * server-sent events, and keeps the requests it got.
 */
class GatewayServer : AutoCloseable {
    class Request(val method: String, val path: String, val headers: Map<String, List<String>>, val body: String)

    /**
     * Port 0 lets the system pick a free port, which url reads back. A backlog of 0 keeps the
     * system default.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    /**
     * A copy-on-write list, because handlers add to it on server threads while the test thread
     * reads it.
     */
    val requests = CopyOnWriteArrayList<Request>()

    val url: String
        get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.start()
    }

    fun json(path: String, body: String, status: Int = 200) = handle(path) { exchange ->
        exchange.responseHeaders.add("Content-Type", "application/json")
        val bytes = body.toByteArray()
        // A length of -1 tells the server that no body follows, which an empty body needs.
        // Otherwise the exact byte count is declared.
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /**
     * Sends each of [events] as the data of one event, flushing after each.
     */
    fun sse(path: String, vararg events: String) = handle(path) { exchange ->
        exchange.responseHeaders.add("Content-Type", "text/event-stream")
        // Length 0 selects chunked transfer, since the stream's total length is not declared in
        // advance.
        exchange.sendResponseHeaders(200, 0)
        exchange.responseBody.use { out ->
            events.forEach {
                // The blank line after each data line ends that event, so every string becomes one
                // separate event.
                out.write("data: $it\n\n".toByteArray())
                out.flush()
            }
        }
    }

    private fun handle(path: String, respond: (HttpExchange) -> Unit) {
        server.createContext(path) { exchange ->
            requests.add(
                Request(
                    exchange.requestMethod, exchange.requestURI.toString(),
                    exchange.requestHeaders.mapKeys { it.key.lowercase() }, exchange.requestBody.readBytes().decodeToString()
                )
            )
            respond(exchange)
        }
    }

    /**
     * Each call builds a new client over the JDK HTTP engine.
     */
    fun httpClient(): SuspendableHTTPClient = GrazieKtorHTTPClient(JsonKtorHTTPClient(HttpClient(Java)))

    override fun close() = server.stop(0)
}
