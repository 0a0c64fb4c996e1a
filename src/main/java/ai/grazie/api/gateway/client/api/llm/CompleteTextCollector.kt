/*
 * Adapts a collector of plain strings so it can receive streamed completion responses, passing on
 * only each response's content.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.api.gateway.api.llm.LlmAPI
import kotlinx.coroutines.flow.FlowCollector

class CompleteTextCollector(
    private val downstream: FlowCollector<String>,
) : FlowCollector<LlmAPI.Complete.Stream.V3.Response> {
    override suspend fun emit(value: LlmAPI.Complete.Stream.V3.Response) {
        downstream.emit(value.content)
    }
}
