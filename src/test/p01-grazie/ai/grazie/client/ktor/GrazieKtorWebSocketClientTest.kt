/*
 * Checks the Ktor WebSocket client against a minimal hand-written server on a loopback socket. The
 * server thread answers the HTTP upgrade and unmasks client frames. It echoes text frames with the
 * request's X-Client header appended, and answers a close frame with a close frame. The test sends
 * "ping", reads one reply and closes; it compares the reply only after the connect block has
 * returned.
 */
package ai.grazie.client.ktor

import ai.grazie.client.common.model.HeaderCollection
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.client.common.model.of
import ai.grazie.client.common.websocket.SuspendableWebSocketClient
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.DataInputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.security.MessageDigest
import java.util.Base64
import kotlin.concurrent.thread

class GrazieKtorWebSocketClientTest {
    /**
     * A one-connection WebSocket server on localhost: answers each text frame with "echo:" and the
     * request's X-Client header, and a close frame with a close frame.
     */
    private fun echoServer(): ServerSocket {
        // Port 0 lets the system pick a free port, which the test reads through localPort. A
        // backlog of 1 suffices because only one connection is accepted.
        val server = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        // A daemon thread, so a read that never returns cannot keep the JVM alive after the test.
        thread(isDaemon = true) {
            server.accept().use { socket ->
                val input = DataInputStream(socket.getInputStream())
                val output = socket.getOutputStream()
                // Lines are read up to the empty line that ends the handshake. The request line
                // has no colon and is dropped. Header names are lowercased, so the lookups below
                // do not depend on the client's casing.
                val headers = generateSequence { input.readLine() }.takeWhile { it.isNotEmpty() }
                    .filter { ':' in it }.associate { it.substringBefore(':').lowercase() to it.substringAfter(':').trim() }
                // The accept value is the Base64 SHA-1 of the client's key joined with the fixed
                // GUID from the WebSocket standard. A client refuses an upgrade whose value does
                // not match.
                val accept = Base64.getEncoder().encodeToString(
                    MessageDigest.getInstance("SHA-1").digest((headers["sec-websocket-key"] + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").toByteArray())
                )
                output.write("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: $accept\r\n\r\n".toByteArray())
                output.flush()
                while (true) {
                    // The low four bits of the first byte are the opcode: 1 is text and 8 is
                    // close. Other opcodes are read and ignored.
                    val opcode = input.readUnsignedByte() and 0x0F
                    // The low seven bits of the second byte give the length, with 126 or 127
                    // meaning a 16-bit or 64-bit length follows. The top bit, the mask flag, is
                    // dropped because client frames are masked.
                    var length = (input.readUnsignedByte() and 0x7F).toLong()
                    if (length == 126L) length = input.readUnsignedShort().toLong() else if (length == 127L) length = input.readLong()
                    // The four mask bytes precede the payload, and each payload byte is XORed with
                    // the mask byte at its index mod 4.
                    val mask = ByteArray(4).also { input.readFully(it) }
                    val payload = ByteArray(length.toInt()).also { input.readFully(it) }
                    payload.indices.forEach { payload[it] = (payload[it].toInt() xor mask[it % 4].toInt()).toByte() }
                    when (opcode) {
                        1 -> frame(output, 1, "echo:${payload.decodeToString()}:${headers["x-client"]}".toByteArray())
                        8 -> {
                            frame(output, 8, payload)
                            // Leaving use closes the socket after the close reply, which ends the
                            // thread.
                            return@use
                        }
                    }
                }
            }
        }
        return server
    }

    /**
     * Writes a final, unmasked server frame. The length goes in one byte, so payloads must stay
     * below 126 bytes, as the short replies here do.
     */
    private fun frame(output: OutputStream, opcode: Int, payload: ByteArray) {
        output.write(0x80 or opcode)
        output.write(payload.size)
        output.write(payload)
        output.flush()
    }

    @Test
    fun `a session sends and receives text frames and closes`(): Unit = runBlocking {
        echoServer().use { server ->
            var reply: String? = null
            // Fails the test instead of hanging if the server never answers.
            withTimeout(20_000) {
                GrazieKtorWebSocketClient.default.connect(
                    "ws://127.0.0.1:${server.localPort}/ws",
                    RequestOptions(HeaderCollection.of("X-Client" to listOf("test")))
                ) {
                    outgoing.send(SuspendableWebSocketClient.Frame.Text("ping"))
                    reply = (incoming.receive() as SuspendableWebSocketClient.Frame.Text).text
                    // Sends a close frame, which the server answers with its own close before
                    // shutting the socket.
                    close()
                }
            }
            // "test" can only come from the X-Client header in RequestOptions, so this also proves
            // the headers reach the handshake.
            assertEquals("echo:ping:test", reply)
        }
    }
}
