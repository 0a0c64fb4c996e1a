/*
 * A cold flow stage that turns each data string into a ContinuousSSEEvent using the task response
 * serializer and the given JSON settings, one event per string, in order.
 */
package ai.grazie.api.gateway.client

import ai.grazie.api.gateway.api.task.TaskAPI
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.parse
import ai.grazie.utils.json.JSON
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

// Parses each data payload into a continuous SSE event; a parse failure ends the stream
public class SuspendableAPIGatewayClientTasksExecuteInlinedReceiveContinuousSSEDefaultClosure2x2(
  private val payloads: Flow<String>,
  private val serializer: KSerializer<TaskAPI.Stream.Response>,
  private val json: JSON,
) : Flow<ContinuousSSEEvent> {
  override suspend fun collect(collector: FlowCollector<ContinuousSSEEvent>) {
    // Nothing is buffered: each payload is parsed and emitted before the next one is taken from
    // upstream.
    payloads.collect { collector.emit(ContinuousSSEEvent.parse(it, serializer, json)) }
  }
}
