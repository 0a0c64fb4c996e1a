/*
 * Acts as the first state of the graphql-ws message sequence. It emits a connection_init message
 * immediately, then moves to a WaitForConnection state built with the protocol's sendMessage
 * state, which later sends the subscribe message.
 */
package com.intellij.httpClient.executor.graphql.request

import com.intellij.httpClient.executor.graphql.request.GraphQLDualWsProtocolMessagesIterator.GraphQLWsProtocol
import com.intellij.httpClient.executor.graphql.request.GraphQLDualWsProtocolMessagesIterator.State
import com.intellij.httpClient.executor.graphql.request.GraphQLDualWsProtocolMessagesIterator.WaitForConnection
import com.intellij.httpClient.http.request.run.HttpRequestBidiStreamingMessages.PartType
import com.intellij.httpClient.http.request.run.HttpRequestBidiStreamingMessages.RawMessagePart

internal class GraphQLDualWsProtocolMessagesIteratorGraphQLWsProtocolBeginClosure(private val protocol: GraphQLWsProtocol) : State {
  override fun getNext(): State {
    return WaitForConnection(protocol.sendMessage)
  }

  /**
   * The init message is a fixed literal and does not depend on the payload.
   */
  override fun getMessage(): RawMessagePart {
    return RawMessagePart("{\"type\": \"connection_init\"}", PartType.Immediate)
  }
}
