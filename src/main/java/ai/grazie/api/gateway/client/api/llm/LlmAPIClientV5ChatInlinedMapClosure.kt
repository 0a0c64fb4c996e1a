/*
 * Exposes a source flow with unchecked element type as a flow of LLMStreamData, leaving each
 * element's conversion to LlmAPIClientV5ChatInlinedMapClosure1x2.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.model.llm.data.stream.LLMStreamData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Transformed [Flow] to an LLM stream [Flow].
 * @see LlmAPIClientV5ChatInlinedMapClosure1x2
 */
class LlmAPIClientV5ChatInlinedMapClosure(private val source: Flow<*>) : Flow<LLMStreamData> {
    override suspend fun collect(collector: FlowCollector<LLMStreamData>) {
        // A new wrapper is built on every collect, so each collection gets its own.
        source.collect(LlmAPIClientV5ChatInlinedMapClosure1x2(collector))
    }
}
