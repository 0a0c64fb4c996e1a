/*
 * Acts as the payload step of the subscriptions-transport-ws sequence. It sends the start message
 * built from the iterator's payload and then moves to EndState, so no further messages follow.
 */
package com.intellij.httpClient.executor.graphql.request

import com.intellij.httpClient.executor.graphql.request.GraphQLDualWsProtocolMessagesIterator.EndState
import com.intellij.httpClient.executor.graphql.request.GraphQLDualWsProtocolMessagesIterator.State
import com.intellij.httpClient.http.request.run.HttpRequestBidiStreamingMessages.PartType
import com.intellij.httpClient.http.request.run.HttpRequestBidiStreamingMessages.RawMessagePart

internal class GraphQLDualWsProtocolMessagesIteratorSubscriptionsTransportWsProtocolSendMessageClosure(private val iterator: GraphQLDualWsProtocolMessagesIterator) : State {
  override fun getNext(): State {
    return EndState
  }

  override fun getMessage(): RawMessagePart {
    // The payload is read from the iterator when the message is requested, not when this state is
    // constructed.
    return RawMessagePart(iterator.payload.subscriptionTransportWsStartMessage(), PartType.Immediate)
  }
}
