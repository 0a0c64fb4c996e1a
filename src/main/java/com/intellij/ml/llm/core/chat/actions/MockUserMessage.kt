/*
 * Base type for mock chat messages. Its text is passed as both formatted strings of UserMessage,
 * and each subclass decides through serveAnswer how its answer gets filled.
 */
package com.intellij.ml.llm.core.chat.actions

import com.intellij.ml.llm.core.chat.messages.impl.SimpleCompletableMessage
import com.intellij.ml.llm.core.chat.messages.impl.UserMessage
import com.intellij.ml.llm.core.chat.session.ChatSession
import com.intellij.ml.llm.core.models.openai.FormattedString

sealed class MockUserMessage(chat: ChatSession, text: String) : UserMessage(chat, FormattedString(text), FormattedString(text)) {
  abstract suspend fun serveAnswer(answer: SimpleCompletableMessage)
}
