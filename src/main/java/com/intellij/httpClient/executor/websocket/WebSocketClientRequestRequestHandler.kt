package com.intellij.httpClient.executor.websocket

import com.intellij.httpClient.execution.HttpClientExecutorBundle
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody.TextStream.ClientMessagesStream.ClientMessage
import com.intellij.httpClient.execution.common.CommonClientResponseBody.TextStream.Message
import com.intellij.httpClient.execution.common.RequestHandler
import com.intellij.httpClient.execution.common.RunContext
import com.intellij.httpClient.http.request.run.HttpRequestBidiStreamingMessages
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.statement.HttpResponse
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import io.ktor.websocket.send
import java.io.IOException
import java.net.URI
import java.nio.channels.UnresolvedAddressException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.jetbrains.annotations.Nls

/**
 * Opens a WebSocket connection for a WEBSOCKET request. The response comes back once the handshake
 * is answered (or after two seconds); server messages and the connection's end then arrive on its
 * stream, and messages the user types go out over the same connection.
 */
class WebSocketClientRequestRequestHandler : RequestHandler<WebSocketClientRequest> {
  override fun execute(request: WebSocketClientRequest, runContext: RunContext): CommonClientResponse {
    val openConnectionInfo = MutableStateFlow<@Nls String?>(null)
    val flow = MutableSharedFlow<Message>(replay = Int.MAX_VALUE)
    val clientStream = MutableSharedFlow<ClientMessage>(replay = Int.MAX_VALUE)
    val closeClient = AtomicBoolean(false)
    // The connection lives in the run's scope, under a job of its own that stopping the run cancels
    val currentJob = Job(runContext.requestExecutionScope.coroutineContext[Job])
    runContext.requestExecutionScope.launch(currentJob, block = WebSocketClientRequestRequestHandlerExecuteClosure(
      request, request.url, openConnectionInfo, this, flow, currentJob, clientStream, closeClient))

    val presentationHeader = runBlocking(block = WebSocketClientRequestRequestHandlerExecutePresentationHeaderClosure(openConnectionInfo))
    return WebSocketClientResponse(flow, presentationHeader, clientStream, closeConnection = WebSocketClientRequestRequestHandlerExecuteClosure2(closeClient))
  }

  /**
   * Sends the body's messages as they become due, passes server messages on to [flow] and user
   * messages from [clientStream] to the server, until the connection closes; returns why it closed.
   */
  internal suspend fun readWebSocket(
    session: DefaultClientWebSocketSession,
    openConnectionInfo: MutableStateFlow<@Nls String?>,
    bidiStreamingMessages: HttpRequestBidiStreamingMessages.ClientMessagesIterator<HttpRequestBidiStreamingMessages.MessagePart>?,
    currentJob: Job,
    clientStream: MutableSharedFlow<ClientMessage>,
    closeClient: AtomicBoolean,
    flow: MutableSharedFlow<Message>,
  ): CloseReason? {
    openConnectionInfo.value = handshakePresentableInfo(session.call.response)

    val helpers = CoroutineScope(Job(currentJob))
    val sender = helpers.launch(block = WebSocketClientRequestRequestHandlerReadWebSocketClosure2(clientStream, session))
    val closer = helpers.launch(block = WebSocketClientRequestRequestHandlerReadWebSocketClosure3(closeClient, session))
    try {
      sendDueMessages(session, bidiStreamingMessages, clientStream)
      for (frame in session.incoming) {
        if (frame !is Frame.Text) continue
        val text = frame.readText()
        // consumed before it is passed on, so a reader of the message sees the state it led to
        bidiStreamingMessages?.consumeServerMessage(text)
        flow.emit(Message.Content.Complete(text))
        sendDueMessages(session, bidiStreamingMessages, clientStream)
      }
      return session.closeReason.await()
    }
    finally {
      sender.cancel()
      closer.cancel()
    }
  }

  private suspend fun sendDueMessages(
    session: DefaultClientWebSocketSession,
    messages: HttpRequestBidiStreamingMessages.ClientMessagesIterator<HttpRequestBidiStreamingMessages.MessagePart>?,
    clientStream: MutableSharedFlow<ClientMessage>,
  ) {
    if (messages == null) return
    while (messages.hasNext()) {
      val text = messages.next().text
      session.send(text)
      // shown among the user's messages; the sender skips it
      clientStream.emit(ClientMessage(text, isFromUser = false, alreadySent = true))
    }
  }

  /**
   * The handshake response as shown above the messages: the status line, then a line per header.
   */
  internal fun handshakePresentableInfo(response: HttpResponse): @Nls String {
    val builder = StringBuilder()
    builder.append(response.version).append(' ').append(response.status)
    response.headers.forEach(WebSocketClientRequestRequestHandlerHandshakePresentableInfoClosure1x1(builder))
    return builder.toString()
  }
}

internal fun unresolvedAddressError(url: String, e: UnresolvedAddressException): IOException =
  IOException(HttpClientExecutorBundle.message("websocket.unresolved.address", runCatching { URI(url).host }.getOrNull() ?: url), e)
