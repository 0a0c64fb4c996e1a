package ai.grazie.api.gateway.client.api.llm

import ai.grazie.model.cloud.sse.ServerSentEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Transformed SSE [Flow] that emits only data from the [ServerSentEvent].
 * @see V5ChatSseDataCollector
 */
class LlmAPIClientV5ChatInlinedReceiveContinuousSSEDefaultClosure(private val source: Flow<ServerSentEvent>) : Flow<String> {
    /**
     * Each collection re-collects the SSE source, so a second collector starts a second stream of
     * events rather than sharing one.
     */
    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect(V5ChatSseDataCollector(collector))
    }
}
