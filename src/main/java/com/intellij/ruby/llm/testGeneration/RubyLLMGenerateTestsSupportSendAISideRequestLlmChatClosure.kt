package com.intellij.ruby.llm.testGeneration

import ai.grazie.model.llm.chat.v5.LLMChat

/**
 * The side request is a single user message holding the prompt.
 */
internal class RubyLLMGenerateTestsSupportSendAISideRequestLlmChatClosure(
    private val prompt: String
) : (LLMChat.Builder) -> Unit {

    override fun invoke(builder: LLMChat.Builder) {
        builder.user(prompt)
    }

}
