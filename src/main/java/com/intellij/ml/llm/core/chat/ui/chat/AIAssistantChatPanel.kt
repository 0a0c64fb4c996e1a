package com.intellij.ml.llm.core.chat.ui.chat

import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.chat.messages.ChatMessage
import com.intellij.ml.llm.core.chat.messages.CompletableMessage
import com.intellij.ml.llm.core.chat.messages.ErrorState
import com.intellij.ml.llm.core.grazieAPI.GrazieJbaAuthService
import com.intellij.ml.llm.core.grazieAPI.getErrorDescriptor
import com.intellij.ml.llm.core.chat.session.ChatSession
import com.intellij.ml.llm.core.quota.QuotaManager
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.components.BorderLayoutPanel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.JLabel
import javax.swing.JPanel

/**
 * The chat of the assistant tool window: the messages of one chat session, the input below them, and, once the
 * prompts are used up, the activation panel in place of the input.
 */
class AIAssistantChatPanel(val project: Project, session: ChatSession, parentDisposable: Disposable) : BorderLayoutPanel(), Disposable {
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

  val controller: AIAssistantChatPanelController = AIAssistantChatPanelController(project, session, this)

  val input: AIAssistantInputWithButton = AIAssistantInputWithButton(project, this)

  private val messagesPanel = JPanel().apply { layout = BoxLayout(this, BoxLayout.Y_AXIS) }
  private val emptyStatePanel = panel { row(null, AIAssistantChatPanelEmptyStatePanelClosure1x1(this@AIAssistantChatPanel)) }

  val contentContainer: JComponent = AIAssistantChatPanelChatScrollPaneClosure(messagesPanel)

  val editModeLabel: JLabel = JLabel(LLMBundle.message("label.chat.edit.mode"))
  val isInEditMode: AtomicProperty<Boolean> = AtomicProperty(false)
  val shareFeedbackLabel: JLabel = JLabel(LLMBundle.message("label.chat.share.feedback"))

  var trialOverCell: Cell<JEditorPane>? = null
  val activatePanel: JComponent = panel {
    row(null, AIAssistantChatPanelActivatePanelClosure1x1(this@AIAssistantChatPanel))
    row(null, AIAssistantChatPanelActivatePanelClosure1x2(this@AIAssistantChatPanel))
  }

  val codeAutocompletionShortcut: String get() = KeymapUtil.getFirstKeyboardShortcutText(KeymapUtil.getActiveKeymapShortcuts("AIAssistant.Editor.CompleteCodeWithAI"))
  val codeGenerationShortcut: String get() = KeymapUtil.getFirstKeyboardShortcutText(KeymapUtil.getActiveKeymapShortcuts("AIAssistant.Editor.GenerateCodeInplace"))

  init {
    Disposer.register(parentDisposable, this)
    messagesPanel.add(emptyStatePanel)
    addToCenter(panel(AIAssistantChatPanelContentClosure1x1(this)))
    input.addListener(object : AIAssistantInputListener {
      override fun onSubmit(component: AIAssistantInputWithButton, trigger: AIAssistantInputTrigger) {
        val text = component.text
        if (text.isBlank()) return
        component.setText("")
        controller.sendRequest(text)
      }
    })
  }

  /**
   * Starts following the session: its messages, its state (the input is in sending mode while it is busy) and the
   * quota (the input gives way to the activation panel once the prompts are used up).
   */
  fun initialize() {
    scope.launch { controller.run() }
    scope.launch { controller.session.stateFlow.collect(AIAssistantChatPanelInitializeClosure3x1(this@AIAssistantChatPanel)) }
    scope.launch { QuotaManager.getInstance().quotaState.collect(AIAssistantChatPanelInitializeClosure4x1(this@AIAssistantChatPanel)) }
  }

  /**
   * Shows [message] below the earlier ones; the text of an answer follows it as it streams in, and a failed answer
   * shows what went wrong.
   */
  suspend fun addMessage(message: ChatMessage) {
    val view = AIAssistantChatMessageView(message)
    withContext(Dispatchers.EDT) {
      messagesPanel.remove(emptyStatePanel)
      messagesPanel.add(view)
      messagesPanel.revalidate()
    }
    if (message is CompletableMessage) {
      scope.launch {
        message.textAndUpdatesFlow.collect { withContext(Dispatchers.EDT) { view.text = shownText(message) } }
      }
      scope.launch {
        message.stateFlow.collect { state ->
          if (state is ErrorState) withContext(Dispatchers.EDT) { view.text = shownText(message) }
        }
      }
    }
  }

  /**
   * The message's text, or for a failed answer what the user is told about the failure.
   */
  private fun shownText(message: ChatMessage): String {
    val state = message.state
    return if (state is ErrorState) state.error?.getErrorDescriptor()?.text ?: state.presentation else message.displayText
  }

  fun applyInputFocusAndForeground(cell: Cell<*>) {
    cell.component.foreground = UIUtil.getContextHelpForeground()
  }

  /**
   * The trial-over text of the activation panel, for the plan the user has.
   */
  fun updateTrialOverCell() {
    val trial = GrazieJbaAuthService.getInstance().authState.value == GrazieJbaAuthService.AuthState.GRAZIE_LITE
    trialOverCell?.component?.text = LLMBundle.message(if (trial) "panel.trial.is.over" else "panel.chat.prompts.used.up")
  }

  fun scrollToEndIfNeeded() {
    val bar = (contentContainer as AIAssistantChatPanelChatScrollPaneClosure).verticalScrollBar
    UIUtil.invokeLaterIfNeeded { bar.value = bar.maximum }
  }

  override fun dispose() {
    scope.cancel()
  }
}
