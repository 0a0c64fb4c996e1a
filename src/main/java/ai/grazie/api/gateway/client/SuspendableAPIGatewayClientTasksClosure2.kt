/*
 * Runs a task call as a server-sent event stream and returns its output as a flow of strings.
 * execute builds a stream request from the call's id and parameters and encodes it with the
 * client's JSON instance. It posts the request to the TaskAPI.Stream URL as a continuous SSE
 * request. The events pass through decoding and null-filtering wrappers, then TasksSseFlow, which
 * raises error events, and then a mapping wrapper.
 */
package ai.grazie.api.gateway.client

import ai.grazie.api.gateway.api.task.TaskAPI
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TasksExecutor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer

public class SuspendableAPIGatewayClientTasksClosure2 internal constructor(
  private val `$self`: SuspendableAPIGatewayClient,
) : TasksExecutor {
  override suspend fun execute(call: TaskCall): Flow<String> {
    val request = TaskAPI.Stream.Request(
      id = call.id,
      parameters = call.parameters,
    )

    // The SuspendableCloudClient view supplies the JSON codec, HTTP client and URL builder used
    // below.
    val client: SuspendableCloudClient = `$self`
    // The reified serializer() call resolves the response serializer from the type argument, so no
    // reflection is needed at the call site.
    val responseSerializer: KSerializer<TaskAPI.Stream.Response> = serializer()
    val options = RequestOptions()
    val json = client.json
    // The same json instance that encodes this body is later passed to the decoder, so request and
    // response use one configuration.
    val body = json.string(serializer<TaskAPI.Stream.Request>(), request)

    val events = client.httpClient.receiveContinuousSSE(client.url(TaskAPI.Stream), body, options, false)

    // Raw SSE events are decoded into stream responses, then mapped to the resulting strings
    val decoded = SuspendableAPIGatewayClientTasksExecuteInlinedReceiveContinuousSSEDefaultClosure2x2(
      SuspendableAPIGatewayClientTasksExecuteInlinedReceiveContinuousSSEDefaultClosure2x1(events).filterNotNull(),
      responseSerializer,
      json,
    )
    // Error, cancellation and timeout events become exceptions here, so the string flow fails
    // instead of going on silently.
    val response = TasksSseFlow(decoded, ContinuousSSEEvent)

    return SuspendableAPIGatewayClientTasksExecuteInlinedMapClosure2x1(response)
  }
}
