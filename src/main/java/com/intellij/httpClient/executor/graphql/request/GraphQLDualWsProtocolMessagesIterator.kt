package com.intellij.httpClient.executor.graphql.request

import com.intellij.httpClient.http.request.run.HttpRequestBidiStreamingMessages
import com.intellij.httpClient.http.request.run.HttpRequestBidiStreamingMessages.PartType
import com.intellij.httpClient.http.request.run.HttpRequestBidiStreamingMessages.RawMessagePart
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The messages of a GraphQL subscription over a WebSocket. Two protocols answer there: graphql-ws
 * (subscribe) and the older subscriptions-transport-ws (start). A ping tells them apart: only a
 * graphql-ws server answers it with a pong. AWS AppSync's real-time endpoint gets its own protocol.
 */
class GraphQLDualWsProtocolMessagesIterator(
  private val project: Project,
  val payload: Payload,
  awsSupport: AwsAppSyncSupport?,
) : HttpRequestBidiStreamingMessages.ClientMessagesIterable {

  val states: MutableStateFlow<State> = MutableStateFlow(if (awsSupport != null) AwsAppSyncWsProtocol(awsSupport).begin else Ping())

  override fun iterator(): HttpRequestBidiStreamingMessages.ClientMessagesIterator<RawMessagePart> {
    return object : HttpRequestBidiStreamingMessages.ClientMessagesIterator<RawMessagePart> {
      override fun hasNext(): Boolean = states.value.getMessage() != null

      override fun next(): RawMessagePart {
        val state = states.value
        val message = state.getMessage() ?: throw NoSuchElementException()
        states.value = state.getNext()
        return message
      }

      override fun consumeServerMessage(message: String?) {
        val type = GraphQLWsMessage.parse(message, project)?.type
        states.value.onServerMessage(type)?.let { states.value = it }
      }
    }
  }

  /**
   * One step of a protocol: the message it sends (none while it waits for the server) and the step
   * after it.
   */
  interface State {
    fun getNext(): State

    fun getMessage(): RawMessagePart?

    /**
     * The step a server message of [type] leads to; null keeps this one.
     */
    fun onServerMessage(type: String?): State? = null
  }

  object EndState : State {
    override fun getNext(): State = this

    override fun getMessage(): RawMessagePart? = null
  }

  /**
   * Waits for the server to accept the connection_init, then goes on with [next].
   */
  class WaitForConnection(private val next: State) : State {
    override fun getNext(): State = this

    override fun getMessage(): RawMessagePart? = null

    override fun onServerMessage(type: String?): State? = if (type == "connection_ack") next else null
  }

  private inner class Ping : State {
    override fun getNext(): State = PongHaveNotBeenReceivedYet()

    override fun getMessage(): RawMessagePart = RawMessagePart("{\"type\": \"ping\"}", PartType.Immediate)
  }

  /**
   * The ping is out: a pong means graphql-ws, any other protocol message (a subscriptions-transport-ws
   * server reports the unknown type as an error) the older protocol.
   */
  inner class PongHaveNotBeenReceivedYet : State {
    override fun getNext(): State = this

    override fun getMessage(): RawMessagePart? = null

    override fun onServerMessage(type: String?): State? = when (type) {
      null -> null
      "pong" -> GraphQLWsProtocol().begin
      else -> SubscriptionsTransportWsProtocol().begin
    }
  }

  inner class GraphQLWsProtocol {
    val sendMessage: State = GraphQLDualWsProtocolMessagesIteratorGraphQLWsProtocolSendMessageClosure(this@GraphQLDualWsProtocolMessagesIterator)
    val begin: State = GraphQLDualWsProtocolMessagesIteratorGraphQLWsProtocolBeginClosure(this)
  }

  inner class SubscriptionsTransportWsProtocol {
    val sendMessage: State = GraphQLDualWsProtocolMessagesIteratorSubscriptionsTransportWsProtocolSendMessageClosure(this@GraphQLDualWsProtocolMessagesIterator)
    val begin: State = GraphQLDualWsProtocolMessagesIteratorSubscriptionsTransportWsProtocolBeginClosure(this)
  }

  inner class AwsAppSyncWsProtocol(val awsSupport: AwsAppSyncSupport?) {
    val sendMessage: State = GraphQLDualWsProtocolMessagesIteratorAwsAppSyncWsProtocolSendMessageClosure(this, this@GraphQLDualWsProtocolMessagesIterator)
    val begin: State = GraphQLDualWsProtocolMessagesIteratorAwsAppSyncWsProtocolBeginClosure(this)
  }

  /**
   * The operation as the protocols' payload: `{"query": ..., "variables": ...}`.
   */
  class Payload(val graphQLJson: String) {
    fun graphQLWsSubscribeMessage(): String = "{\"id\": \"1\", \"type\": \"subscribe\", \"payload\": $graphQLJson}"

    fun subscriptionTransportWsStartMessage(): String = "{\"id\": \"1\", \"type\": \"start\", \"payload\": $graphQLJson}"
  }

  /**
   * AWS AppSync authorizes each subscription with the API's host and key.
   */
  class AwsAppSyncSupport(private val apiHost: String, private val apiKey: String) {
    val authorization: String
      get() = "{\"host\": \"$apiHost\", \"x-api-key\": \"$apiKey\"}"

    fun getMessage(payload: Payload): String =
      "{\"id\": \"1\", \"type\": \"start\", \"payload\": {\"data\": \"${StringUtil.escapeChars(payload.graphQLJson, '\\', '"')}\", " +
      "\"extensions\": {\"authorization\": $authorization}}}"
  }
}
