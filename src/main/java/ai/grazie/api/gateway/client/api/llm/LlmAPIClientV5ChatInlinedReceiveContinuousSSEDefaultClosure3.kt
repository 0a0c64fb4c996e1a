/*
 * Maps ContinuousSSEEvent values to LLMData: V5ChatSseEventCollector emits Data events downstream
 * and throws Error, Cancellation or Timeout events, which ends the collection.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.api.gateway.api.llm.LlmAPI
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Transformed SSE [Flow] into [LlmAPI.Chat.Stream.V5.LLMData] data [Flow].
 * @see V5ChatSseEventCollector
 */
class LlmAPIClientV5ChatInlinedReceiveContinuousSSEDefaultClosure3(
    private val source: Flow<ContinuousSSEEvent>,
    private val companion: ContinuousSSEEvent.Companion
) : Flow<LlmAPI.Chat.Stream.V5.LLMData> {
    override suspend fun collect(collector: FlowCollector<LlmAPI.Chat.Stream.V5.LLMData>) {
        // The companion is only passed along, and the collector marks it unused.
        source.collect(V5ChatSseEventCollector(collector, companion))
    }
}
