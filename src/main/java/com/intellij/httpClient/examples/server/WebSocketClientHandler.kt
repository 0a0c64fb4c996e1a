/*
 * Accepts WebSocket handshakes on the example path and echoes JSON messages back to the sender.
 * isSupported and isAccessible add to the base handshake checks: the URI must start with
 * /http-client/examples/ws, and the example server manager must report a scheduled request. Each
 * incoming text is parsed into a WebSocketRepeatMessage. Malformed JSON gets a fixed error reply;
 * otherwise the message is sent back the requested number of times.
 */
package com.intellij.httpClient.examples.server

import com.fasterxml.jackson.core.JacksonException
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpRequest
import org.jetbrains.io.jsonRpc.Client
import org.jetbrains.io.jsonRpc.MessageServer
import org.jetbrains.io.webSocket.WebSocketClient
import org.jetbrains.io.webSocket.WebSocketHandshakeHandler

internal class WebSocketClientHandler : WebSocketHandshakeHandler() {
  override fun isSupported(request: FullHttpRequest): Boolean {
    return super.isSupported(request) && request.uri().startsWith("/http-client/examples/ws")
  }

  override fun isAccessible(request: HttpRequest): Boolean {
    return super.isAccessible(request) && HttpClientExampleServerManager.getInstance().isRequestScheduled()
  }

  override fun disconnected(client: Client) {}

  /**
   * A single mapper with Kotlin support is shared by every message this handler parses or escapes.
   */
  private val mapper = ObjectMapper().registerKotlinModule()

  override fun getMessageServer(): MessageServer {
    return MessageServer { client: Client, message: CharSequence ->
      if (client is WebSocketClient) {
        val jsonMessage: WebSocketRepeatMessage = try {
          mapper.readValue(message.toString(), WebSocketClientHandlerGetMessageServerLambdaInlinedFromJsonClosure2x1())
        } catch (e: JacksonException) { // case when JSON is malformed
          val errorMessage = "{\"error\": \"malformed JSON\"}"
          client.send(errorMessage)
          return@MessageServer
        }

        val (messageToRepeat, repeat) = jsonMessage
        // Escapes control characters, backslashes and quotes so the text stays a valid JSON string inside
        // the hand-built reply.
        val escapedMessage = mapper.writeValueAsString(messageToRepeat).removeSurrounding("\"")
        // A null repeat sends one reply. A repeat of 3 sends three identical frames, and zero or a
        // negative count sends none.
        repeat(repeat ?: 1) {
          val jsonResponse = "{\"message\": \"$escapedMessage\"}"
          client.send(jsonResponse)
        }
      }
    }
  }
}
