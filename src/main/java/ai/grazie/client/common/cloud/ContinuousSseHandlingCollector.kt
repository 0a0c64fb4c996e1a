/*
 * Turns a stream of continuous SSE events into a stream of data: data events pass to the
 * downstream collector, and the three exception kinds are thrown, which ends the collection.
 */
package ai.grazie.client.common.cloud

import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEvent
import ai.grazie.model.cloud.sse.continuous.Data

import kotlinx.coroutines.flow.FlowCollector

// Forwards data events downstream and rethrows exception events.
public class ContinuousSseHandlingCollector(
    private val downstream: FlowCollector<Data>,
    private val companion: ContinuousSSEEvent.Companion
) : FlowCollector<ContinuousSSEEvent> {
    override suspend fun emit(value: ContinuousSSEEvent) {
        // An exception thrown from emit propagates out through the upstream collect call.
        when (value) {
            is Data -> downstream.emit(value)
            is ContinuousSSEExceptionEvent.Error -> throw value
            is ContinuousSSEExceptionEvent.Cancellation -> throw value
            is ContinuousSSEExceptionEvent.Timeout -> throw value
        }
    }
}
