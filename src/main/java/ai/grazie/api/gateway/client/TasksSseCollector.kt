/*
 * Receives raw SSE values for TasksSseFlow: data events go on to the downstream collector, and
 * error, cancellation and timeout events are thrown.
 */
package ai.grazie.api.gateway.client

import ai.grazie.api.gateway.api.task.TaskAPI
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEvent
import ai.grazie.model.cloud.sse.continuous.Data
import kotlinx.coroutines.flow.FlowCollector

public class TasksSseCollector<T>(
  private val thisUnsafeFlow: FlowCollector<TaskAPI.Stream.Response>,
  private val receiverInlined: ContinuousSSEEvent.Companion,
) : FlowCollector<Any?> {
  override suspend fun emit(value: Any?) {
    // A value that is not a ContinuousSSEEvent fails this cast with ClassCastException. Event
    // kinds not matched below are dropped without being emitted.
    when (val event = value as ContinuousSSEEvent) {
      is Data -> thisUnsafeFlow.emit(event as TaskAPI.Stream.Response)
      is ContinuousSSEExceptionEvent.Error -> throw value as Throwable
      is ContinuousSSEExceptionEvent.Cancellation -> throw value as Throwable
      is ContinuousSSEExceptionEvent.Timeout -> throw value as Throwable
    }
  }
}
