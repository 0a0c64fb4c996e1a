/*
 * Runs one WebSocket request as a suspend function over a coroutine scope. It opens a connection
 * with a Ktor CIO client and hands the live session to the handler's readWebSocket. It then turns
 * the outcome into a final ConnectionClosed message on the shared message flow. Rejected
 * handshakes, I/O errors and unresolved hosts are caught and reported through the same flow and
 * the connection-info state, and the finally block closes the client on every exit.
 */
package com.intellij.httpClient.executor.websocket

import com.intellij.httpClient.execution.common.CommonClientResponseBody.TextStream.ClientMessagesStream.ClientMessage
import com.intellij.httpClient.execution.common.CommonClientResponseBody.TextStream.Message

import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.client.statement.bodyAsText
import io.ktor.websocket.CloseReason

import java.io.IOException
import java.nio.channels.UnresolvedAddressException
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withTimeoutOrNull

import org.jetbrains.annotations.Nls

internal class WebSocketClientRequestRequestHandlerExecuteClosure(
  private val request: WebSocketClientRequest,
  private val url: String,
  private val openConnectionInfo: MutableStateFlow<@Nls String?>,
  private val handler: WebSocketClientRequestRequestHandler,
  private val flow: MutableSharedFlow<Message>,
  private val currentJob: Job,
  private val clientStream: MutableSharedFlow<ClientMessage>,
  private val closeClient: AtomicBoolean,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    // Null when the request has no messages; the value goes to readWebSocket unchanged.
    val bidiStreamingMessages = request.messages?.startStreaming()

    val client = HttpClient(CIO) {
      install(WebSockets)
      // With expectSuccess set, a 4xx handshake response throws ClientRequestException, which the
      // first catch below handles.
      expectSuccess = true
    }
    try {
      client.webSocket(urlString = url, request = WebSocketClientRequestRequestHandlerExecuteClosure1x1(request)) {
        // Returns the last close reason seen, or null if none arrived; null is treated like a
        // normal close below.
        val lastCloseReason = handler.readWebSocket(
          session = this,
          openConnectionInfo = openConnectionInfo,
          bidiStreamingMessages = bidiStreamingMessages,
          currentJob = currentJob,
          clientStream = clientStream,
          closeClient = closeClient,
          flow = flow
        )

        // Any close reason other than NORMAL is reported as an error
        if (lastCloseReason == null || lastCloseReason.knownReason == CloseReason.Codes.NORMAL) {
          flow.emit(Message.ConnectionClosed.End)
        }
        else {
          flow.emit(Message.ConnectionClosed.WithError(lastCloseReason.message))
        }
      }
    }
    catch (e: ClientRequestException) {
      openConnectionInfo.value = handler.handshakePresentableInfo(e.response)

      // The body read is capped at 2000 ms; on timeout or a blank body no content is emitted.
      withTimeoutOrNull(2000) {
        e.response.bodyAsText()
      }?.takeIf { it.isNotBlank() }?.let {
        flow.emit(Message.Content.Complete(it))
      }

      // A rejected handshake still ends with End, not WithError.
      flow.emit(Message.ConnectionClosed.End)
    }
    catch (e: IOException) {
      openConnectionInfo.value = "_________________________________"

      flow.emit(Message.ConnectionClosed.WithError(e))
    }
    catch (e: UnresolvedAddressException) {
      openConnectionInfo.value = "_________________________________"

      flow.emit(Message.ConnectionClosed.WithError(unresolvedAddressError(url, e)))
    }
    finally {
      client.close() // Call closing client to release resources
    }
  }
}
