/*
 * Wraps a flow of raw SSE lines as a lazy flow of parsed events: nothing is read until collect is
 * called, and each call collects the source flow again through a new parsing collector.
 */
package ai.grazie.client.common.cloud

import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.utils.json.JSON

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

public class SuspendableCloudClientReceiveContinuousSSEInlinedReceiveContinuousSSEClosure(
    private val flow: Flow<String>,
    private val serializer: KSerializer<*>,
    private val json: JSON
) : Flow<ContinuousSSEEvent> {
    override suspend fun collect(collector: FlowCollector<ContinuousSSEEvent>) {
        flow.collect(ContinuousSseParsingCollector(collector, serializer, json))
    }
}
