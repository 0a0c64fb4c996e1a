/*
 * Turns continuous SSE events into stream responses. Data events pass through, and error,
 * cancellation and timeout events end the flow by being thrown as exceptions.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.api.gateway.api.llm.LlmAPI
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEvent
import ai.grazie.model.cloud.sse.continuous.Data
import kotlinx.coroutines.flow.FlowCollector

class SseResponseCollector<T>(
    private val collector: FlowCollector<LlmAPI.Complete.Stream.V3.Response>,
    private val companion: ContinuousSSEEvent.Companion,
) : FlowCollector<T> {
    /**
     * For example, the events Data, Data, Timeout emit two responses and then throw the Timeout to
     * the caller. A Data event that is not also a Response throws ClassCastException.
     */
    override suspend fun emit(value: T) = when (val event = value as ContinuousSSEEvent) {
        is Data -> collector.emit(event as LlmAPI.Complete.Stream.V3.Response)
        is ContinuousSSEExceptionEvent.Error -> throw event
        is ContinuousSSEExceptionEvent.Cancellation -> throw event
        is ContinuousSSEExceptionEvent.Timeout -> throw event
    }
}
