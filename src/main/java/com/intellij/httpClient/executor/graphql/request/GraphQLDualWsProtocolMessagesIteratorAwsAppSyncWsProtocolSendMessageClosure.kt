/*
 * Acts as the payload step of the AWS AppSync sequence. The message text comes from the protocol's
 * awsSupport applied to the iterator's current payload, and the next state is EndState, so no
 * further messages follow.
 */
package com.intellij.httpClient.executor.graphql.request

import com.intellij.httpClient.executor.graphql.request.GraphQLDualWsProtocolMessagesIterator.AwsAppSyncWsProtocol
import com.intellij.httpClient.executor.graphql.request.GraphQLDualWsProtocolMessagesIterator.EndState
import com.intellij.httpClient.executor.graphql.request.GraphQLDualWsProtocolMessagesIterator.State
import com.intellij.httpClient.http.request.run.HttpRequestBidiStreamingMessages.PartType
import com.intellij.httpClient.http.request.run.HttpRequestBidiStreamingMessages.RawMessagePart

internal class GraphQLDualWsProtocolMessagesIteratorAwsAppSyncWsProtocolSendMessageClosure(private val awsProtocol: AwsAppSyncWsProtocol, private val iterator: GraphQLDualWsProtocolMessagesIterator) : State {
  override fun getNext(): State {
    return EndState
  }

  override fun getMessage(): RawMessagePart {
    // When awsSupport is null or returns null, the part is still sent, carrying an empty string
    // instead of being skipped.
    val message = awsProtocol.awsSupport?.getMessage(iterator.payload) ?: ""
    return RawMessagePart(message, PartType.Immediate)
  }
}
