package ai.grazie.client.common.websocket

import ai.grazie.client.common.model.RequestOptions
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel

/**
 * A WebSocket transport: [connect] opens a connection and runs [body] on its session until it returns.
 */
interface SuspendableWebSocketClient {
    sealed class Frame {
        class Text(val text: String) : Frame()
        class Binary(val data: ByteArray) : Frame()
        class Close : Frame()
    }

    class Session(
        val incoming: ReceiveChannel<Frame>,
        val outgoing: SendChannel<Frame>,
        private val close: suspend () -> Unit,
    ) {
        suspend fun close() = close.invoke()
    }

    suspend fun connect(url: String, options: RequestOptions = RequestOptions(), body: suspend Session.() -> Unit)
}
