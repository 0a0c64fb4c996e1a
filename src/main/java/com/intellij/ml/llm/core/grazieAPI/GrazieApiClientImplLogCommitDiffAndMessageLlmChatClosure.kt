/*
 * Builds the chat for commit-message work: one user message with the diff under a "Diff:" heading,
 * followed by the existing commit message.
 */
package com.intellij.ml.llm.core.grazieAPI

import ai.grazie.model.llm.chat.v5.LLMChat

internal class GrazieApiClientImplLogCommitDiffAndMessageLlmChatClosure(private val diff: String, private val existingText: String): (LLMChat.Builder) -> kotlin.Unit {
    override fun invoke(chat: LLMChat.Builder) {
        chat.user("Diff:\n" +
                diff + "\n" +
                "Commit message:\n" +
                existingText
        )
    }
}
