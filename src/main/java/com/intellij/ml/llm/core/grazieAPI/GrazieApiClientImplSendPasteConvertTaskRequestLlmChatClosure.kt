/*
 * Fills a chat builder with a single user message about pasted code: the source language, the
 * target language and the snippet, each placed on the lines after its own heading.
 */
package com.intellij.ml.llm.core.grazieAPI

import ai.grazie.model.llm.chat.v5.LLMChat

internal class GrazieApiClientImplSendPasteConvertTaskRequestLlmChatClosure(
    private val sourceLanguage: String,
    private val targetLanguage: String,
    private val snippet: String): (LLMChat.Builder) -> kotlin.Unit {
    override fun invoke(chat: LLMChat.Builder) {
        chat.user("Source language:\n" +
                sourceLanguage + "\n" +
                "Target Language:\n" +
                targetLanguage + "\n" +
                "Pasted snippet:\n" +
                snippet
        )
    }
}
