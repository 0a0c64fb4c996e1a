package ai.grazie.api.gateway.client.api.llm

import ai.grazie.api.gateway.api.llm.LlmAPI
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// ContinuousSSEEvent is sealed, so `when` here on the subtype is exhaustive. During `when` execution not expected
// branches throwing an exception
class LlmAPIClientCompleteInlinedReceiveContinuousSSEDefaultClosure3(
    private val source: Flow<ContinuousSSEEvent>,
    private val companion: ContinuousSSEEvent.Companion,
) : Flow<LlmAPI.Complete.Stream.V3.Response> {
    /**
     * Only Data events reach the collector. Error, cancellation and timeout events are thrown, so
     * collection stops at the first one.
     */
    override suspend fun collect(collector: FlowCollector<LlmAPI.Complete.Stream.V3.Response>) =
        source.collect(SseResponseCollector(collector, companion))
}
