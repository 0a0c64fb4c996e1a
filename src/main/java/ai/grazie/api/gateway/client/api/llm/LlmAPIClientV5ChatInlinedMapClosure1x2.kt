package ai.grazie.api.gateway.client.api.llm

import ai.grazie.api.gateway.api.llm.LlmAPI
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.data.stream.LLMStreamFunctionCall
import ai.grazie.model.llm.data.stream.LLMStreamText
import kotlinx.coroutines.flow.FlowCollector

/**
 * Turns each chat data event into an LLM stream piece: text or a function call.
 * @see LlmAPIClientV5ChatInlinedMapClosure
 */
class LlmAPIClientV5ChatInlinedMapClosure1x2(private val downstream: FlowCollector<LLMStreamData>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        downstream.emit(
            when (val data = value as LlmAPI.Chat.Stream.V5.LLMData) {
                is LlmAPI.Chat.Stream.V5.LLMData.Content -> LLMStreamText(data.content)
                is LlmAPI.Chat.Stream.V5.LLMData.FunctionCall -> LLMStreamFunctionCall(data.name, data.content)
            }
        )
    }
}
