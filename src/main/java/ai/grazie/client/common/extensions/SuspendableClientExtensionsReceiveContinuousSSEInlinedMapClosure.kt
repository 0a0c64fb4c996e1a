package ai.grazie.client.common.extensions

import ai.grazie.model.cloud.sse.ServerSentEvent

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps each server-sent event to its raw data payload
class SuspendableClientExtensionsReceiveContinuousSSEInlinedMapClosure(private val flow: Flow<ServerSentEvent>): Flow<String> {
    /**
     * Cold flow: the upstream is only collected when this is collected, and each collection
     * re-runs it from the start.
     */
    override suspend fun collect(collector: FlowCollector<String>) {
        flow.collect { collector.emit(it.data) }
    }
}
