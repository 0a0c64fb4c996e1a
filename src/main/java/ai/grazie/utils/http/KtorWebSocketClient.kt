package ai.grazie.utils.http

import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.client.request.header
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel

/**
 * Opens WebSocket connections through a ktor [client] that has the WebSockets plugin.
 */
class KtorWebSocketClient(private val client: HttpClient) {
    /**
     * Runs [block] with the connection's frames in and out and a way to close it; the connection closes
     * when [block] returns.
     */
    suspend fun connect(
        url: String,
        headers: Map<String, List<String>>,
        block: suspend CoroutineScope.(incoming: ReceiveChannel<Frame>, outgoing: SendChannel<Frame>, close: suspend () -> Unit) -> Unit,
    ) {
        client.webSocket(url, request = { headers.forEach { (key, values) -> values.forEach { header(key, it) } } }) {
            block(incoming, outgoing) { close() }
        }
    }

    companion object {
        val Default: KtorWebSocketClient = KtorWebSocketClient(HttpClient(CIO) { install(WebSockets) })

        /**
         * Waits up to ten minutes for a request and a minute for a connection.
         */
        val WithExtendedTimeout: KtorWebSocketClient = KtorWebSocketClient(HttpClient(CIO) {
            install(WebSockets)
            install(HttpTimeout) {
                requestTimeoutMillis = 600_000
                connectTimeoutMillis = 60_000
            }
        })
    }
}
