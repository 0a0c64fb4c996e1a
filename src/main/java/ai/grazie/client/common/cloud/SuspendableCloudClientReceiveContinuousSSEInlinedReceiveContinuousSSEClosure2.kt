/*
 * Wraps a flow of parsed events as a flow of data only, sending each collection through a new
 * handling collector, so the first exception event stops collection of the source flow.
 */
package ai.grazie.client.common.cloud

import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.Data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public class SuspendableCloudClientReceiveContinuousSSEInlinedReceiveContinuousSSEClosure2(
    private val flow: Flow<ContinuousSSEEvent>,
    private val companion: ContinuousSSEEvent.Companion
) : Flow<Data> {
    override suspend fun collect(collector: FlowCollector<Data>) {
        flow.collect(ContinuousSseHandlingCollector(collector, companion))
    }
}
