/*
 * Forwards only the data field of each incoming event downstream.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.model.cloud.sse.ServerSentEvent
import kotlinx.coroutines.flow.FlowCollector

class SseDataCollector<T>(private val collector: FlowCollector<String>) : FlowCollector<T> {
    /**
     * Every value must be a ServerSentEvent, or the cast throws ClassCastException.
     */
    override suspend fun emit(value: T) = collector.emit((value as ServerSentEvent).data)
}
