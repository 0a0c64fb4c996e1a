/*
 * Parses each incoming string into a ContinuousSSEEvent and passes the result on, one event per
 * input and in input order.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.parse
import ai.grazie.utils.json.JSON
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

class SseParseCollector<T>(
    private val collector: FlowCollector<ContinuousSSEEvent>,
    private val serializer: KSerializer<ContinuousSSEEvent>,
    private val json: JSON,
) : FlowCollector<T> {
    /**
     * The String cast runs before parse. A value that is not a string therefore fails with
     * ClassCastException before any parsing.
     */
    override suspend fun emit(value: T) =
        collector.emit(ContinuousSSEEvent.parse(value as String, serializer, json))
}
