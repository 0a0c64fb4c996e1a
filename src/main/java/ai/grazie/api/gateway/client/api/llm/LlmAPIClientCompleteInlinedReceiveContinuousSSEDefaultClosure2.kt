/*
 * Turns a flow of raw data strings into parsed continuous SSE events. Each string is parsed
 * lazily, as source emits it, by an SseParseCollector that shares this class's serializer and JSON
 * instance.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.utils.json.JSON
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

// Parses each data payload into a continuous SSE event
class LlmAPIClientCompleteInlinedReceiveContinuousSSEDefaultClosure2(
    private val source: Flow<String>,
    private val serializer: KSerializer<ContinuousSSEEvent>,
    private val json: JSON,
) : Flow<ContinuousSSEEvent> {
    /**
     * An exception from parsing ends both this collect call and the collection of source.
     */
    override suspend fun collect(collector: FlowCollector<ContinuousSSEEvent>) =
        source.collect(SseParseCollector(collector, serializer, json))
}
