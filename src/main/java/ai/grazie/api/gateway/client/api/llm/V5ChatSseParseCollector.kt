package ai.grazie.api.gateway.client.api.llm

import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.parse
import ai.grazie.utils.json.JSON
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

/**
 * Collector of SSE data received from the server. Deserializes data into [ContinuousSSEEvent] and
 * emits it downstream to be treated as an event further.
 */
class V5ChatSseParseCollector(
    private val downstream: FlowCollector<ContinuousSSEEvent>,
    private val serializer: KSerializer<ContinuousSSEEvent>,
    private val json: JSON,
) : FlowCollector<String> {
    /**
     * Any parse failure throws out of emit, which ends the whole upstream collection; nothing
     * downstream sees a partial event.
     */
    override suspend fun emit(value: String) {
        val event = ContinuousSSEEvent.parse(value, serializer, json)
        downstream.emit(event)
    }
}
