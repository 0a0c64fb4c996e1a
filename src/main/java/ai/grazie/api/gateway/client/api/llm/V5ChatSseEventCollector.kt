package ai.grazie.api.gateway.client.api.llm

import ai.grazie.api.gateway.api.llm.LlmAPI
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEvent
import ai.grazie.model.cloud.sse.continuous.Data
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector of [ContinuousSSEEvent] received from the server. Emits data events downstream
 * as [LlmAPI.Chat.Stream.V5.LLMData]. Throws [ContinuousSSEExceptionEvent] if
 * one was received from the server.
 */
class V5ChatSseEventCollector(
    private val downstream: FlowCollector<LlmAPI.Chat.Stream.V5.LLMData>,
    @Suppress("unused")
    private val companion: ContinuousSSEEvent.Companion
) : FlowCollector<ContinuousSSEEvent> {
    /**
     * Data events are cast to LLMData, so a Data of another subtype would fail here with a
     * ClassCastException. Server-sent error, cancellation and timeout events are thrown, which
     * stops collection of the stream at that event.
     */
    override suspend fun emit(value: ContinuousSSEEvent) {
        when (value) {
            is Data -> downstream.emit(value as LlmAPI.Chat.Stream.V5.LLMData)
            is ContinuousSSEExceptionEvent.Error -> throw value
            is ContinuousSSEExceptionEvent.Cancellation -> throw value
            is ContinuousSSEExceptionEvent.Timeout -> throw value
        }
    }
}
