package com.intellij.ruby.llm.testGeneration

import ai.grazie.model.llm.data.stream.LLMStreamData
import kotlinx.coroutines.flow.FlowCollector

/**
 * Appends each streamed chunk to the answer in arrival order.
 */
internal class RubyLLMGenerateTestsSupportSendAISideRequestClosure2(
    private val resultBuilder: StringBuilder
) : FlowCollector<LLMStreamData> {

    override suspend fun emit(value: LLMStreamData) {
        resultBuilder.append(value.content)
    }

}
