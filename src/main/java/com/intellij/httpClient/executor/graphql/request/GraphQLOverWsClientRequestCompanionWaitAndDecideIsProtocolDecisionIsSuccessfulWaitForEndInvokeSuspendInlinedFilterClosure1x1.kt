/*
 * Narrows a WebSocket message stream to what settles the protocol choice: messages with a protocol
 * type, and the connection's end.
 */
package com.intellij.httpClient.executor.graphql.request

import com.intellij.httpClient.execution.common.CommonClientResponseBody.TextStream.Message
import com.intellij.openapi.project.Project
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.filter

/**
 * The messages that settle the protocol: the server's protocol messages and the connection's end.
 */
internal class GraphQLOverWsClientRequestCompanionWaitAndDecideIsProtocolDecisionIsSuccessfulWaitForEndInvokeSuspendInlinedFilterClosure1x1(
  private val content: Flow<Message>,
  private val project: Project,
) : Flow<Message> {
  override suspend fun collect(collector: FlowCollector<Message>) {
    // Plain text with no type, or an unparseable message, is dropped. {"type":"pong"} and a
    // ConnectionClosed pass.
    content.filter { it is Message.ConnectionClosed || it is Message.Content && GraphQLWsMessage.parse(it.value, project)?.type != null }
      .collect(collector)
  }
}
