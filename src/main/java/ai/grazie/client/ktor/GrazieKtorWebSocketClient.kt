/*
 * Adapts a Ktor websocket connection to the suspendable session interface by translating frames in
 * both directions. On connect, one coroutine turns incoming Ktor frames into session frames,
 * another drains a session-side channel into Ktor's outgoing channel, and the caller's body gets a
 * Session holding both channels plus a close callback. An EOFException ends either forwarding loop
 * quietly.
 */
package ai.grazie.client.ktor

import ai.grazie.client.common.model.RequestOptions
import ai.grazie.client.common.model.toMap
import ai.grazie.client.common.websocket.SuspendableWebSocketClient
import ai.grazie.utils.http.KtorWebSocketClient
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import java.io.EOFException
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.produce

public class GrazieKtorWebSocketClient(private val webSocketClient: KtorWebSocketClient) : SuspendableWebSocketClient {

    /**
     * Shared presets, one per Ktor client configuration, so callers can choose the
     * extended-timeout variant without building a client.
     */
    public companion object {
        public val default: GrazieKtorWebSocketClient = GrazieKtorWebSocketClient(KtorWebSocketClient.Default)
        public val withExtendedTimeout: GrazieKtorWebSocketClient =
            GrazieKtorWebSocketClient(KtorWebSocketClient.WithExtendedTimeout)
    }

    override suspend fun connect(url: String, options: RequestOptions, body: suspend SuspendableWebSocketClient.Session.() -> Unit) {
        // Request headers are flattened to a map before being handed to the underlying client.
        webSocketClient.connect(url, options.headers.toMap()) { incoming, outgoing, close ->
            val incomingTransformed = produce {
                try {
                    // Frame kinds other than close, text and binary, such as ping or pong, are
                    // dropped and never reach the session.
                    for (frame in incoming) {
                        when (frame) {
                            is Frame.Close -> send(SuspendableWebSocketClient.Frame.Close())
                            is Frame.Text -> send(SuspendableWebSocketClient.Frame.Text(frame.readText()))
                            is Frame.Binary -> send(SuspendableWebSocketClient.Frame.Binary(frame.data))
                            else -> Unit
                        }
                    }
                } catch (@Suppress("SwallowedException") e: EOFException) {
                    // connection closed, stop forwarding
                }
            }
            // No capacity is given, so this is a rendezvous channel: each send from the body
            // suspends until the forwarder below takes the frame.
            val outgoingTransformed = Channel<SuspendableWebSocketClient.Frame>()
            launch {
                try {
                    for (frame in outgoingTransformed) {
                        when (frame) {
                            is SuspendableWebSocketClient.Frame.Binary -> outgoing.send(Frame.Binary(fin = true, data = frame.data))
                            is SuspendableWebSocketClient.Frame.Text -> outgoing.send(Frame.Text(frame.text))
                            is SuspendableWebSocketClient.Frame.Close -> outgoing.send(Frame.Close())
                        }
                    }
                } catch (@Suppress("SwallowedException") e: EOFException) {
                    // connection closed, stop forwarding
                }
            }

            // Closing the session calls the close callback supplied by the Ktor client.
            body(SuspendableWebSocketClient.Session(incomingTransformed, outgoingTransformed) { close() })
        }
    }
}
