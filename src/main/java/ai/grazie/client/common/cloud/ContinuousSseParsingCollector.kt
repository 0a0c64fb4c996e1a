/*
 * Turns each raw SSE line into one typed event, decoding its payload with the given serializer and
 * JSON settings, and hands that event straight to the downstream collector.
 */
package ai.grazie.client.common.cloud

import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.parse
import ai.grazie.utils.json.JSON

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

// Parses each raw SSE line into a ContinuousSSEEvent and passes it downstream.
public class ContinuousSseParsingCollector<T>(
    private val downstream: FlowCollector<ContinuousSSEEvent>,
    private val serializer: KSerializer<T>,
    private val json: JSON
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Each line yields exactly one event, and nothing is buffered between lines.
        val event = ContinuousSSEEvent.Companion.parse(value, serializer, json)
        downstream.emit(event)
    }
}
