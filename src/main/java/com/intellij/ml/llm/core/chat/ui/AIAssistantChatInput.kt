package com.intellij.ml.llm.core.chat.ui

import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.ml.llm.intentions.chat.AbstractChatIntention
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The chat input of the assistant tool window: the request an intention placed there and the chat it starts.
 */
@Service(Service.Level.PROJECT)
class AIAssistantChatInput {
  var text: String = ""
    private set

  var request: AbstractChatIntention.RequestDescription? = null
    private set

  var context: ChatCreationContext? = null
    private set

  /**
   * True once the placed request is to be sent; false while it waits in the input for the user.
   */
  var sent: Boolean = false
    private set

  private val placementListeners = CopyOnWriteArrayList<() -> Unit>()

  fun place(message: AbstractChatIntention.RequestDescription, context: ChatCreationContext, send: Boolean) {
    text = message.displayText
    request = message
    this.context = context
    sent = send
    placementListeners.forEach { it() }
  }

  /**
   * [listener] runs after each request placed here; the tool window starts the request's chat with it.
   */
  fun addPlacementListener(listener: () -> Unit) {
    placementListeners.add(listener)
  }

  companion object {
    fun getInstance(project: Project): AIAssistantChatInput = project.service()
  }
}
