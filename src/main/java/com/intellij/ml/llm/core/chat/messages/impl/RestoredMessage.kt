/*
 * Builds a chat message entirely from values passed in. Its state is always ready and it carries
 * no function calls.
 */
package com.intellij.ml.llm.core.chat.messages.impl

import com.intellij.ml.llm.core.chat.context.ChatAttachment
import com.intellij.ml.llm.core.chat.messages.ChatMessageAuthor
import com.intellij.ml.llm.core.chat.messages.ChatMessageRating
import com.intellij.ml.llm.core.chat.messages.MessageState
import com.intellij.ml.llm.core.chat.messages.ReadyState
import com.intellij.ml.llm.core.chat.session.ChatSession

/**
 * Rating is the only var here, so it can be changed after construction.
 */
class RestoredMessage(
  chat: ChatSession,
  uid: String,
  override val displayText: String,
  override val text: String,
  override val attachments: List<ChatAttachment>,
  author: ChatMessageAuthor,
  override var rating: ChatMessageRating
) : AbstractChatMessage(chat, uid, author), CompletableMessageBackwardCompatibilityMixin {
  /**
   * Fixed at ReadyState, and nothing in this class changes it.
   */
  override val state: MessageState = ReadyState
  /**
   * Starts empty, and its declared List type gives callers no way to add calls.
   */
  override val functionCalls: List<FunctionCall> = mutableListOf<FunctionCall>()
}
