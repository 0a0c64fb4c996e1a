/*
 * Turns a flow of server-sent events into a flow of strings. When collected, it hands each event
 * to an SseDataCollector.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.model.cloud.sse.ServerSentEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps each server-sent event to its data payload
class LlmAPIClientCompleteInlinedReceiveContinuousSSEDefaultClosure(private val source: Flow<ServerSentEvent>) : Flow<String> {
    /**
     * Each call to collect starts a fresh collection of source.
     */
    override suspend fun collect(collector: FlowCollector<String>) = source.collect(SseDataCollector(collector))
}
