/*
 * Represents a message written by the user, keeping one formatted string for display and another
 * as its text, plus attachments and a rating.
 */
package com.intellij.ml.llm.core.chat.messages.impl

import ai.grazie.utils.mpp.UUID
import com.intellij.ml.llm.core.chat.context.ChatAttachment
import com.intellij.ml.llm.core.chat.messages.ChatMessageAuthor
import com.intellij.ml.llm.core.chat.messages.ChatMessageRating
import com.intellij.ml.llm.core.chat.messages.MessageState
import com.intellij.ml.llm.core.chat.messages.ReadyState
import com.intellij.ml.llm.core.chat.session.ChatSession
import com.intellij.ml.llm.core.models.openai.FormattedString

open class UserMessage(
    chat: ChatSession,
    val formattedDisplayText: FormattedString,
    override val formattedText: FormattedString,
    override val attachments: List<ChatAttachment> = listOf(),
    uid: String = UUID.random().toString(),
    override var rating: ChatMessageRating = ChatMessageRating.None
) : AbstractChatMessage(chat, uid, ChatMessageAuthor.User), CompletableMessageBackwardCompatibilityMixin {
    /**
     * A user message is created ready, so this class sets its state once and never changes it.
     */
    override val state: MessageState = ReadyState
    /**
     * Both plain strings are rebuilt from their formatted strings on every read.
     */
    override val displayText: String
        get() = formattedDisplayText.toString()
    override val text: String
        get() = formattedText.toString()
    /**
     * A user message starts with an empty list of function calls.
     */
    override val functionCalls: List<FunctionCall> = mutableListOf()
}
