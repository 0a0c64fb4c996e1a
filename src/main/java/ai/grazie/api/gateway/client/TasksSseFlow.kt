/*
 * Wraps an untyped event flow as a flow of stream responses. Each collect call wraps the collector
 * in a fresh TasksSseCollector.
 */
package ai.grazie.api.gateway.client

import ai.grazie.api.gateway.api.task.TaskAPI
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public class TasksSseFlow(
  private val thisUnsafeTransformInlined: Flow<Any?>,
  private val receiverInlined: ContinuousSSEEvent.Companion,
) : Flow<TaskAPI.Stream.Response> {
  override suspend fun collect(collector: FlowCollector<TaskAPI.Stream.Response>) {
    // Collection is cold, so the upstream flow runs again for each collector.
    thisUnsafeTransformInlined.collect(TasksSseCollector<TaskAPI.Stream.Response>(collector, receiverInlined))
  }
}
