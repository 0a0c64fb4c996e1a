/*
 * Base chat message that holds its session, id and author, and keeps a button list where every add
 * or remove notifies all registered button listeners. A listener is also notified once as soon as
 * it is added, so it can sync with the buttons already present.
 */
package com.intellij.ml.llm.core.chat.messages.impl

import com.intellij.ml.llm.core.chat.messages.ChatMessage
import com.intellij.ml.llm.core.chat.messages.ChatMessageAuthor
import com.intellij.ml.llm.core.chat.messages.ChatMessageButton
import com.intellij.ml.llm.core.chat.messages.CompletableMessageButtonListener
import com.intellij.ml.llm.core.chat.session.ChatSession

abstract class AbstractChatMessage(chat: ChatSession, final override val uid: String, final override val author: ChatMessageAuthor) :
  ChatMessage {

  final override var chat: ChatSession = chat
  private val buttonListener: MutableList<CompletableMessageButtonListener> = mutableListOf()
  private val messageButtons: MutableList<ChatMessageButton> = mutableListOf()

  /**
   * Returns the live backing list, not a copy, so a caller holding it sees later additions and
   * removals.
   */
  override val buttons: List<ChatMessageButton>
    get() = messageButtons

  override fun addButton(button: ChatMessageButton) {
    messageButtons += button
    for (listener in buttonListener) {
      listener.onButtonsChanged()
    }
  }

  override fun removeButton(button: ChatMessageButton) {
    messageButtons -= button
    for (listener in buttonListener) {
      listener.onButtonsChanged()
    }
  }

  override fun addButtonListener(listener: CompletableMessageButtonListener) {
    buttonListener += listener
    listener.onButtonsChanged()
  }
}
