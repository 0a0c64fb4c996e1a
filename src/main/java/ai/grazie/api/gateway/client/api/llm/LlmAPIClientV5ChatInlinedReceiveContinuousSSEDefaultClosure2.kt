/*
 * Turns a flow of raw SSE data strings into ContinuousSSEEvent values by parsing each string with
 * the given serializer and JSON settings, forming the middle link between data extraction and
 * event handling.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.utils.json.JSON
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

/**
 * Transformed SSE [Flow] into [ContinuousSSEEvent] data [Flow].
 * @see V5ChatSseParseCollector
 */
class LlmAPIClientV5ChatInlinedReceiveContinuousSSEDefaultClosure2(
    private val source: Flow<String>,
    private val serializer: KSerializer<ContinuousSSEEvent>,
    private val json: JSON,
) : Flow<ContinuousSSEEvent> {
    override suspend fun collect(collector: FlowCollector<ContinuousSSEEvent>) {
        // Nothing is parsed until this flow is collected, and each collection parses the whole
        // source again.
        source.collect(V5ChatSseParseCollector(collector, serializer, json))
    }
}
