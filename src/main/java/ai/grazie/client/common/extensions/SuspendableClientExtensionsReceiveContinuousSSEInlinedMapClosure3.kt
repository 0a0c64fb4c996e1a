/*
 * Narrows a stream of continuous SSE events to Data items: data events are passed to the collector
 * in order, while error, cancellation and timeout events are thrown.
 */
package ai.grazie.client.common.extensions

import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEvent
import ai.grazie.model.cloud.sse.continuous.Data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Passes data events through and throws exception events
class SuspendableClientExtensionsReceiveContinuousSSEInlinedMapClosure3(
    private val flow: Flow<ContinuousSSEEvent>,
    private val receiver: ContinuousSSEEvent.Companion,
): Flow<Data> {
    override suspend fun collect(collector: FlowCollector<Data>) {
        // Throwing inside this lambda stops the upstream flow, and the event object itself reaches
        // the caller of collect as the exception.
        flow.collect { event ->
            when (event) {
                is Data -> collector.emit(event)
                is ContinuousSSEExceptionEvent.Error -> throw event
                is ContinuousSSEExceptionEvent.Cancellation -> throw event
                is ContinuousSSEExceptionEvent.Timeout -> throw event
            }
        }
    }
}
