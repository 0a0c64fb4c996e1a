/*
 * A cold flow that, on each collection, collects the task responses again and emits their content
 * strings in the same order.
 */
package ai.grazie.api.gateway.client

import ai.grazie.api.gateway.api.task.TaskAPI
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Passes on the text of each task response
public class SuspendableAPIGatewayClientTasksExecuteInlinedMapClosure2x1(
  private val responses: Flow<TaskAPI.Stream.Response>,
) : Flow<String> {
  override suspend fun collect(collector: FlowCollector<String>) {
    responses.collect { collector.emit(it.content) }
  }
}
