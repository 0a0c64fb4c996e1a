package com.intellij.ml.llm.core.chat.ui.chat

import com.intellij.ml.llm.core.chat.messages.ChatMessage
import com.intellij.openapi.actionSystem.DataProvider
import javax.swing.JTextArea

/**
 * The view of one message in the chat; actions run on it find the message under [ChatMessage.key].
 */
class AIAssistantChatMessageView(val message: ChatMessage) : JTextArea(message.displayText), DataProvider {
  init {
    isEditable = false
    lineWrap = true
    wrapStyleWord = true
  }

  override fun getData(dataId: String): Any? = if (ChatMessage.key.`is`(dataId)) message else null
}
