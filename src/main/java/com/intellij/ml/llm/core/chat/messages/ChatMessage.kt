package com.intellij.ml.llm.core.chat.messages

import com.intellij.ml.llm.core.chat.context.ChatAttachment
import com.intellij.ml.llm.core.chat.messages.impl.FunctionCall
import com.intellij.ml.llm.core.chat.session.ChatSession
import com.intellij.ml.llm.core.models.openai.FormattedString
import com.intellij.openapi.actionSystem.DataKey

/**
 * A chat message is represented by:
 * - a unique id.
 * - an author.
 * - a state.
 * - a text.
 * - an optional list of function calls associated with the message.
 */
interface ChatMessage {
  companion object {
    /**
     * Data key under which a message is exposed through the action system's data context.
     */
    val key: DataKey<ChatMessage> = DataKey.create("ChatMessage")
  }

  var chat: ChatSession
  val uid: String
  val state: MessageState
  /**
   * Display text is kept separate from getText, which is the source for formatted text.
   */
  val displayText: String
  val text: String
  val attachments: List<ChatAttachment>

  val functionCalls: List<FunctionCall>

  /**
   * Defaults to wrapping the raw text unchanged; implementations may override to supply
   * formatting.
   */
  val formattedText: FormattedString
    get() = FormattedString(text)

  val author: ChatMessageAuthor

  var rating: ChatMessageRating

  /**
   * Get custom buttons of this message
   */
  val buttons: List<ChatMessageButton>
  /**
   * Buttons added here are returned by getButtons until removed.
   */
  fun addButton(button: ChatMessageButton)
  fun removeButton(button: ChatMessageButton)
  fun addButtonListener(listener: CompletableMessageButtonListener)
}
