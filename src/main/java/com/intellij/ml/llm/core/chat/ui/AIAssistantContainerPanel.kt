package com.intellij.ml.llm.core.chat.ui

import com.intellij.ml.llm.core.chat.services.AIAssistantServiceScope
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.ml.llm.core.chat.session.ChatOrigin
import com.intellij.ml.llm.core.chat.session.ChatSession
import com.intellij.ml.llm.core.chat.session.ChatSessionHost
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage
import com.intellij.ml.llm.core.chat.session.FocusedChatSessionHost
import com.intellij.ml.llm.core.chat.session.SimpleChat
import com.intellij.ml.llm.core.chat.ui.chat.AIAssistantChatPanel
import com.intellij.ml.llm.core.grazieAPI.GrazieJbaAuthService
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.util.ui.components.BorderLayoutPanel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import javax.swing.JComponent

/**
 * The content of the assistant tool window: the chat panel of the focused chat session, or a panel put in its place
 * (login, activation, trial over, out of prompts).
 */
class AIAssistantContainerPanel(private val project: Project, private val disposable: Disposable) : BorderLayoutPanel() {
  var content: JComponent? = null
    private set

  /**
   * Shows the failures of the service login started from the panels of this tool window.
   */
  internal val exceptionHandler: AIAssistantExceptionHandler = AIAssistantExceptionHandler(project, AIAssistantServiceScope.getScope(project))

  val focusedChatManager: FocusedChatSessionHost = object : FocusedChatSessionHost {
    override fun focusChatSession(chatSession: ChatSession) = if (noAccount()) goToPanel(null) else show(chatPanel(chatSession))
  }

  init {
    AIAssistantChatInput.getInstance(project).addPlacementListener { startPlacedChat() }
  }

  /**
   * Shows [panel]; null shows the login panel while no account is signed in, else the chat panel of a new chat session,
   * unless another panel was shown while it was created.
   */
  fun goToPanel(panel: JComponent?) {
    if (panel != null || noAccount()) {
      show(panel ?: AIAssistantLoginPanel(project))
      return
    }
    val shown = content
    AIAssistantServiceScope.getScope(project).launch {
      val session = ChatSessionHost.getInstance(project)
        .createChatSession(ChatCreationContext(ChatOrigin.AIAssistantTool, ChatSessionStorage.SourceAction.CUSTOM_CHAT))
      withContext(Dispatchers.EDT) { if (content === shown) show(chatPanel(session)) }
    }
  }

  fun focusDefaultComponent() {
    ((content as? AIAssistantChatPanel)?.input?.focusableComponent ?: content)?.requestFocusInWindow()
  }

  private fun noAccount(): Boolean = GrazieJbaAuthService.getInstance().authState.value
    .let { it == GrazieJbaAuthService.AuthState.NO_JBA || it == GrazieJbaAuthService.AuthState.WAITING_FOR_JBA }

  /**
   * Starts a chat for the request placed in the chat input: its first message is sent at once, or waits in the
   * chat's input for the user. With no account signed in, the login panel shows instead.
   */
  private fun startPlacedChat() {
    val chatInput = AIAssistantChatInput.getInstance(project)
    val request = chatInput.request ?: return
    val context = chatInput.context ?: return
    val send = chatInput.sent
    AIAssistantServiceScope.getScope(project).launch {
      if (noAccount()) return@launch withContext(Dispatchers.EDT) { goToPanel(null) }
      val session = ChatSessionHost.getInstance(project).createChatSession(context)
      val panel = withContext(Dispatchers.EDT) { chatPanel(session).also { show(it) } }
      if (!send) {
        withContext(Dispatchers.EDT) { panel.input.setText(request.displayText) }
        return@launch
      }
      try {
        session.send(project, request.displayText, request.internalText, request.attachments, SimpleChat)
      }
      catch (e: CancellationException) {
        throw e
      }
      catch (_: Throwable) {
        // The answer message shows the failure.
      }
    }
  }

  private fun chatPanel(session: ChatSession): AIAssistantChatPanel =
    AIAssistantChatPanel(project, session, disposable).also { it.initialize() }

  private fun show(panel: JComponent) {
    content?.let { remove(it) }
    content = panel
    addToCenter(panel)
    revalidate()
    repaint()
  }
}
