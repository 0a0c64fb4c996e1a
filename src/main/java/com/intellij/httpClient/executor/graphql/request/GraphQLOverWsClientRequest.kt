/*
 * Turns a GRAPHQL request to a ws or wss address into a WebSocket request and reshapes that
 * request's response. create rejects an empty body, adds AppSync authorization and a subprotocol
 * header when needed, and pairs a WebSocketClientRequest with a
 * GraphQLDualWsProtocolMessagesIterator, which sends the protocol messages. modifyResponse takes
 * that request and its response. It forwards subscription results and errors, drops the protocols'
 * own messages, and at the connection's end reports an error if no protocol was settled.
 */
package com.intellij.httpClient.executor.graphql.request

import com.intellij.httpClient.execution.HttpClientExecutorBundle
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody.TextStream.Message
import com.intellij.httpClient.execution.common.RunContext
import com.intellij.httpClient.executor.graphql.GraphQLClientRequestExecutionSupport
import com.intellij.httpClient.executor.websocket.WebSocketClientRequest
import com.intellij.httpClient.executor.websocket.WebSocketClientRequestExecutionSupport
import com.intellij.httpClient.executor.websocket.WebSocketClientRequestRequestHandler
import com.intellij.httpClient.executor.websocket.WebSocketClientResponse
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.getFullUrl
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.HttpRequestBidiStreamingMessages
import com.intellij.httpClient.http.request.run.HttpRequestValidationException
import com.intellij.openapi.project.Project
import java.net.URI
import java.util.Base64
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.transformWhile

/**
 * A GRAPHQL request to a ws or wss address: a subscription over a WebSocket, in whichever protocol
 * the server speaks.
 */
class GraphQLOverWsClientRequest private constructor(
  val delegate: WebSocketClientRequest,
  val iterable: GraphQLDualWsProtocolMessagesIterator,
) : GraphQLClientRequest {
  override fun getHttpMethod(): String = GraphQLClientRequestExecutionSupport.GRAPH_QL_METHOD

  companion object {
    private const val SUB_PROTOCOL_HEADER = "Sec-WebSocket-Protocol"

    /** graphql-ws's subprotocol first, then the one of subscriptions-transport-ws (and AppSync). */
    private const val SUB_PROTOCOLS = "graphql-transport-ws, graphql-ws"

    @Throws(HttpRequestValidationException::class)
    fun create(request: HttpRequest, substitutor: HttpRequestVariableSubstitutor): GraphQLOverWsClientRequest {
      // A missing body counts as empty, so both a missing and a blank body are rejected before the
      // address is built.
      val query = request.requestBody?.text.orEmpty()
      if (query.isBlank()) throw HttpRequestValidationException(HttpClientExecutorBundle.message("http.client.graphql.empty.body.error"))

      // An address that cannot be built is rejected with an empty message.
      var url = request.getFullUrl(substitutor)?.toUrlString(true) ?: throw HttpRequestValidationException("")
      val headers = WebSocketClientRequestExecutionSupport.getHeaders(request, substitutor)
      // An address that does not parse gives an empty host, so AppSync is not detected for it.
      val host = runCatching { URI(url).host }.getOrNull().orEmpty()
      val apiKey = headers.build().firstOrNull { it.first.equals("x-api-key", ignoreCase = true) }?.second
      // AppSync's real-time endpoint: authorized by the API's host and key, passed in the address too
      val awsSupport = if (apiKey != null && host.contains("appsync-realtime-api"))
        // The host's "appsync-realtime-api" part becomes "appsync-api", so the authorization names
        // the API host and not the real-time one.
        GraphQLDualWsProtocolMessagesIterator.AwsAppSyncSupport(host.replace("appsync-realtime-api", "appsync-api"), apiKey)
      else null
      // An address that already carries header= is left alone, so user-supplied authorization is
      // kept.
      if (awsSupport != null && !url.contains("header=")) {
        url += (if (url.contains('?')) "&" else "?") + "header=" + Base64.getEncoder().encodeToString(awsSupport.authorization.toByteArray()) + "&payload=e30="
      }
      // A subprotocol header the user set wins; one is added only when none is present, whatever
      // its case.
      if (headers.build().none { it.first.equals(SUB_PROTOCOL_HEADER, ignoreCase = true) }) {
        // AppSync gets only graphql-ws. Other servers are offered both, and either protocol is
        // then detected by the ping.
        headers.add(SUB_PROTOCOL_HEADER to if (awsSupport != null) "graphql-ws" else SUB_PROTOCOLS)
      }

      val iterable = GraphQLDualWsProtocolMessagesIterator(request.project, GraphQLDualWsProtocolMessagesIterator.Payload(toGraphQLJson(query)), awsSupport)
      // The iterable is kept on the request too, so code holding the request can reach the same
      // protocol states.
      val messages = HttpRequestBidiStreamingMessages.createFromCustomIterable(request.project, substitutor, iterable)
      return GraphQLOverWsClientRequest(WebSocketClientRequest(url, messages, headers), iterable)
    }

    /**
     * The WebSocket response as the user reads it: the results and errors of the subscription,
     * without the protocols' own messages; the stream ends when the server completes it.
     */
    fun modifyResponse(
      request: GraphQLOverWsClientRequest,
      response: CommonClientResponse,
      @Suppress("UNUSED_PARAMETER") handler: WebSocketClientRequestRequestHandler,
      runContext: RunContext,
    ): CommonClientResponse {
      val webSocketResponse = response as WebSocketClientResponse
      val project = runContext.project
      // The protocol decision runs alongside in the run's scope and is awaited only when the
      // connection closes.
      val decision = runContext.requestExecutionScope.async {
        waitAndDecideIsProtocolDecisionIsSuccessful(webSocketResponse.content, request, project)
      }
      // transformWhile stops collecting once the block returns false, at "complete" or at the
      // connection's end.
      val content = webSocketResponse.content.transformWhile { message ->
        when (message) {
          is Message.Content -> {
            val wsMessage = GraphQLWsMessage.parse(message.value, project)
            when (wsMessage?.type) {
              // A message with no protocol type passes through unchanged. Results show their
              // payload's data when present, otherwise the raw payload.
              null -> emit(message)
              "next", "data" -> emit(Message.Content.Complete(wsMessage.payload?.data ?: wsMessage.payloadString.orEmpty()))
              "error", "connection_error" -> emit(Message.Content.Complete(wsMessage.payloadString.orEmpty()))
              "complete" -> {
                // The stream is ended for the reader first, then the connection is closed if a
                // closer exists.
                emit(Message.ConnectionClosed.End)
                webSocketResponse.closeConnection?.invoke()
                return@transformWhile false
              }
            }
            // Any other type, such as connection_ack or pong, is dropped and reading goes on.
            true
          }
          is Message.ConnectionClosed -> {
            // If no protocol was settled, the plain close is replaced by an error that names the
            // unknown protocol.
            if (decision.await()) emit(message)
            else emit(Message.ConnectionClosed.WithError(HttpClientExecutorBundle.message("http.client.graphql.ws.protocol.unknown")))
            false
          }
        }
      }
      // The new response has no client-message stream and presents its content as JSON.
      return WebSocketClientResponse(content, webSocketResponse.connectionStatus, null, "json", webSocketResponse.closeConnection)
    }

    /**
     * Waits for the server's first protocol message (or the connection's end); false when no
     * protocol was chosen by then.
     */
    suspend fun waitAndDecideIsProtocolDecisionIsSuccessful(content: Flow<Message>, request: GraphQLOverWsClientRequest, project: Project): Boolean =
      !coroutineScope(GraphQLOverWsClientRequestCompanionWaitAndDecideIsProtocolDecisionIsSuccessfulWaitForEndClosure(content, request, project))
  }
}
