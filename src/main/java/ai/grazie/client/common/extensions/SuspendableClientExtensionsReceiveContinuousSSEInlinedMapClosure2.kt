/*
 * Wraps a flow of raw payload strings and, on each collect, parses every string in order into a
 * ContinuousSSEEvent using the given serializer and JSON instance.
 */
package ai.grazie.client.common.extensions

import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.parse
import ai.grazie.utils.json.JSON

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

// Parses each raw data payload into a continuous SSE event
class SuspendableClientExtensionsReceiveContinuousSSEInlinedMapClosure2(
    private val flow: Flow<String>,
    private val serializer: KSerializer<ContinuousSSEEvent>,
    private val json: JSON,
): Flow<ContinuousSSEEvent> {
    override suspend fun collect(collector: FlowCollector<ContinuousSSEEvent>) {
        // An exception thrown by parse leaves collect at that payload and stops the upstream
        // collection.
        flow.collect { collector.emit(ContinuousSSEEvent.parse(it, serializer, json)) }
    }
}
