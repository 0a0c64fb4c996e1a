/*
 * Serves one WebSocket client on loopback from a daemon thread started at construction. The thread
 * records the lines of the upgrade request and answers the handshake. It then stores each incoming
 * text message and sends back answer's replies as text frames. It stops on a client close frame or
 * after closeAfter messages, then sends its own close frame.
 */
package com.intellij.httpClient.executor.websocket

import java.io.DataInputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/**
 * A WebSocket server on this machine for one connection: [answer] gives the replies to each text
 * message received; the server closes the connection after [closeAfter] messages.
 */
class WebSocketTestServer(private val closeAfter: Int = Int.MAX_VALUE, private val answer: (String) -> List<String>) : AutoCloseable {
  /**
   * Port 0 lets the system choose a free port, which tests read back through port; a backlog of 1
   * fits the single accepted connection.
   */
  private val socket = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
  val port: Int get() = socket.localPort
  /**
   * Copy-on-write lists, because the server thread adds to them while the test thread reads them.
   */
  val handshake: MutableList<String> = CopyOnWriteArrayList()
  val received: MutableList<String> = CopyOnWriteArrayList()

  init {
    thread(isDaemon = true) {
      socket.accept().use { connection ->
        val input = DataInputStream(connection.getInputStream())
        val output = connection.getOutputStream()
        val head = StringBuilder()
        // Reads one byte at a time so that nothing after the blank line ending the headers is
        // consumed before frame reading starts.
        while (!head.endsWith("\r\n\r\n")) head.append(input.readUnsignedByte().toChar())
        handshake.addAll(head.lines().filter { it.isNotBlank() })
        val key = handshake.first { it.startsWith("Sec-WebSocket-Key:", ignoreCase = true) }.substringAfter(':').trim()
        // The accept value of the WebSocket handshake is the SHA-1 of the client key joined with
        // the protocol's fixed GUID, Base64-encoded.
        val accept = Base64.getEncoder().encodeToString(
          MessageDigest.getInstance("SHA-1").digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").toByteArray()))
        output.write("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: $accept\r\n\r\n".toByteArray())
        while (true) {
          val (opcode, text) = readFrame(input)
          if (opcode == 8) break
          received.add(text)
          answer(text).forEach { writeFrame(output, 0x81, it.toByteArray()) }
          // The count is checked after replying, so the last counted message still gets its
          // answers.
          if (received.size == closeAfter) break
        }
        // 0x88 is a final close frame; its two payload bytes carry status 1000, normal closure.
        writeFrame(output, 0x88, byteArrayOf(0x03, 0xE8.toByte()))
        runCatching { readFrame(input) }
      }
    }
  }

  /**
   * Client frames are masked, so four mask bytes precede the payload, which is unmasked by XOR
   * with the mask bytes in turn.
   */
  private fun readFrame(input: DataInputStream): Pair<Int, String> {
    val opcode = input.readUnsignedByte() and 0x0F
    var length = input.readUnsignedByte() and 0x7F
    if (length == 126) length = input.readUnsignedShort()
    val mask = ByteArray(4).also { input.readFully(it) }
    val payload = ByteArray(length).also { input.readFully(it) }
    return opcode to String(ByteArray(length) { (payload[it].toInt() xor mask[it % 4].toInt()).toByte() })
  }

  private fun writeFrame(output: OutputStream, head: Int, payload: ByteArray) {
    // Lengths under 126 fit in the header byte; larger ones are written as 126 plus two big-endian
    // bytes, e.g. 300 gives 126, 1, 44.
    val length = if (payload.size < 126) byteArrayOf(payload.size.toByte()) else byteArrayOf(126, (payload.size shr 8).toByte(), payload.size.toByte())
    output.write(byteArrayOf(head.toByte()) + length + payload)
    output.flush()
  }

  override fun close() = socket.close()
}
