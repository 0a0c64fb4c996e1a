package ai.grazie.api.gateway.client.api.llm

import ai.grazie.model.cloud.sse.ServerSentEvent
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector of SSE data received from the server. Extracts data from the [ServerSentEvent] and
 * emits only it downstream to be deserialized further.
 */
class V5ChatSseDataCollector(private val downstream: FlowCollector<String>) : FlowCollector<ServerSentEvent> {
    /**
     * Only the data field moves downstream; event id, name and retry fields are dropped at this
     * stage.
     */
    override suspend fun emit(value: ServerSentEvent) {
        downstream.emit(value.data)
    }
}
