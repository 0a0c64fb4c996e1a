/*
 * A cold flow that collects the server-sent events again on each collection and emits only each
 * event's data string, dropping the rest of the event.
 */
package ai.grazie.api.gateway.client

import ai.grazie.model.cloud.sse.ServerSentEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps each server-sent event to its data payload
public class SuspendableAPIGatewayClientTasksExecuteInlinedReceiveContinuousSSEDefaultClosure2x1(
  private val events: Flow<ServerSentEvent>,
) : Flow<String> {
  override suspend fun collect(collector: FlowCollector<String>) {
    events.collect { collector.emit(it.data) }
  }
}
