package com.intellij.httpClient.executor.graphql.request

import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull

/**
 * Waits for the first message that passes the filter
 *
 * @return `true` if the iterator state is still "pong has not been received yet"
 */
internal class GraphQLOverWsClientRequestCompanionWaitAndDecideIsProtocolDecisionIsSuccessfulWaitForEndClosure(
  private val content: Flow<CommonClientResponseBody.TextStream.Message>,
  private val request: GraphQLOverWsClientRequest,
  private val project: Project,
) : suspend (CoroutineScope) -> Boolean {
  override suspend fun invoke(scope: CoroutineScope): Boolean {
    // The filtered message itself is discarded; this only suspends until one arrives or the flow
    // ends without one.
    GraphQLOverWsClientRequestCompanionWaitAndDecideIsProtocolDecisionIsSuccessfulWaitForEndInvokeSuspendInlinedFilterClosure1x1(content, project).firstOrNull()

    // The state is read after waiting, so it reflects whatever the iterator did while messages
    // were consumed.
    val states = request.iterable.states.value

    return states is GraphQLDualWsProtocolMessagesIterator.PongHaveNotBeenReceivedYet
  }
}
