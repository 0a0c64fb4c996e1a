/*
 * Fills a chat builder with one user message for converting a whole file, giving the source
 * language, the target language and the file content, each under its own heading line.
 */
package com.intellij.ml.llm.core.grazieAPI

import ai.grazie.model.llm.chat.v5.LLMChat

internal class GrazieApiClientImplSendFileConvertTaskRequestLlmChatClosure(
    private val sourceLanguage: String,
    private val targetLanguage: String,
    private val file: String): (LLMChat.Builder) -> kotlin.Unit {
    override fun invoke(chat: LLMChat.Builder) {
        chat.user("Source language:\n" +
                sourceLanguage + "\n" +
                "Target Language:\n" +
                targetLanguage + "\n" +
                "File:\n" +
                file
        )
    }
}
