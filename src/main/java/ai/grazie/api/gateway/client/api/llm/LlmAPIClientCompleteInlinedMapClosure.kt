package ai.grazie.api.gateway.client.api.llm

import ai.grazie.api.gateway.api.llm.LlmAPI
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LlmAPIClientCompleteInlinedMapClosure(
    private val source: Flow<LlmAPI.Complete.Stream.V3.Response>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Each collect builds a new CompleteTextCollector around the caller's collector and
        // subscribes to the source again, so exceptions from either side reach the caller.
        source.collect(CompleteTextCollector(collector))
    }
}
