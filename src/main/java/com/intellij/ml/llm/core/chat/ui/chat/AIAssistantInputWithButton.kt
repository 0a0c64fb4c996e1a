/*
 * Combines a chat input editor with a send/stop button and a left action toolbar in one panel.
 * Each document edit re-runs a ComponentValidator, which measures the text against a limit of 8192
 * and sets the button's enabled state and tooltip from the result. The tokenizer is fetched in a
 * coroutine on the project's service scope and assigned on the EDT, and validation runs again at
 * that point. The button sends onSubmit to listeners registered through addListener, and an
 * editorAdded event calls initEditor to install the border and make the child components
 * transparent.
 */
package com.intellij.ml.llm.core.chat.ui.chat

import com.intellij.icons.ExpUiIcons
import com.intellij.ide.HelpTooltip
import com.intellij.idea.AppMode
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.MLLlmIcons
import com.intellij.ml.llm.core.chat.services.AIAssistantServiceScope
import com.intellij.ml.llm.core.tokenizer.Tokenizer
import com.intellij.ml.llm.core.tokenizer.TokenizerAccessPointService
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.application.EDT
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.openapi.wm.impl.InternalDecorator
import com.intellij.util.EventDispatcher
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.components.BorderLayoutPanel

import java.awt.Color
import java.awt.Dimension
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

import javax.swing.Box
import javax.swing.JComponent

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AIAssistantInputWithButton(
  private val project: Project,
  disposable: Disposable
) : BorderLayoutPanel(), DataProvider {
  /**
   * Carries onSubmit from the send button and editorAdded from the input to every registered
   * AIAssistantInputListener.
   */
  internal val editorListeners = EventDispatcher.create(AIAssistantInputListener::class.java)
  /**
   * Assigned only on the EDT by initTokenizer, and read only after an isInitialized check.
   */
  private lateinit var tokenizer: Tokenizer

  val text: String
    get() = input.getText()

  override fun getPreferredSize(): Dimension {
    val result = super.getPreferredSize()
    // The height is capped at maxHeight first and then raised to the minimum, so the minimum wins
    // when it exceeds the cap; e.g. a preferred 500 under a 600-tall tool window becomes 300.
    result.height = result.height.coerceAtMost(maxHeight).coerceAtLeast(minimumSize.height)
    return result
  }

  // Half of the tool window height, or a fixed fallback outside a tool window
  private val maxHeight: Int
    get() {
      val decorator = UIUtil.getParentOfType(InternalDecorator::class.java, this)
      if (decorator != null) {
        // If the decorator has no content manager or component, the fixed fallback below is used.
        decorator.contentManager?.component?.run { return height / 2 }
      }
      return JBUI.scale(200)
    }


  private val buttonPresentation: Presentation = Presentation(LLMBundle.message("tooltip.title.send")).apply {
    icon = MLLlmIcons.Chat.Send
  }

  /**
   * The action fires onSubmit whatever the sending mode; the validator disables the button while
   * the input is over the limit.
   */
  private val button = ActionButton(
    DumbAwareAction.create { editorListeners.multicaster.onSubmit(this, AIAssistantInputTrigger.Button) },
    buttonPresentation, "", MINIMUM_BUTTON_SIZE)

  private val documentListener = object : DocumentListener {
    override fun documentChanged(event: DocumentEvent) {
      validateInput()
      // A relayout is requested only when the editor's wanted height differs from its current
      // height, for example when a line is added or removed; getPreferredSize then clamps the new
      // height.
      if (input.preferredSize.height != input.height) {
        revalidate()
      }
    }
  }

  /**
   * This must stay declared after documentListener, because property initializers run in order and
   * the listener is passed in here.
   */
  private val input: AIAssistantInput = AIAssistantInput(this, project, listOf(documentListener), disposable).also { it.recreateDocument() }

  // Called from the superclass constructor, before input is assigned
  override fun getBackground(): Color? {
    return input?.editor?.colorsScheme?.defaultBackground ?: super.getBackground()
  }

  // Background always follows the editor color scheme
  override fun setBackground(bg: Color?) {}

  val focusableComponent: JComponent
    get() = input

  init {
    addToCenter(this.input)

    // A missing group throws and aborts construction of the panel.
    val leftActionGroup = ActionUtil.getActionGroup("AIAssistant.ToolWindow.Chat.Input.Left") ?: error("Input left toolbar group is not registered")
    val leftActionToolbar = ActionManager.getInstance().createActionToolbar(AI_ASSISTANT_INPUT_LEFT, leftActionGroup, true).also {
      it.component.border = JBUI.Borders.empty()
      // The toolbar's actions take their data context from this panel, whose getData supplies the
      // input editor.
      it.setTargetComponent(this)
      it.setMinimumButtonSize(MINIMUM_BUTTON_SIZE)
    }

    val panel = BorderLayoutPanel()
    // The left toolbar is not added on a remote development host.
    if (!AppMode.isRemoteDevHost()) {
      panel.addToLeft(leftActionToolbar.component)
    }
    // The glue fills the gap between the toolbar and the button, and a click on it moves focus to
    // the input.
    panel.addToCenter(Box.createHorizontalGlue().also {
      it.addMouseListener(object : MouseAdapter() {
        override fun mouseClicked(e: MouseEvent?) {
          IdeFocusManager.getInstance(project).requestFocus(input, true)
        }
      })
    })

    panel.addToRight(button)
    addToBottom(panel)

    addListener(object : AIAssistantInputListener {
      override fun editorAdded(editor: EditorEx) {
        initEditor()
      }
    })

    // The validator returns null when the input is valid and a warning otherwise; the revalidate
    // call runs it once during construction.
    ComponentValidator(disposable)
      .withValidator {
        val validationInfo = getInputValidationInfo()
        button.isEnabled = validationInfo == null
        updateButtonTooltip(validationInfo)
        validationInfo
      }
      .installOn(this)
      .revalidate()

    // This runs last so that the button and the validator already exist when validateInput fires.
    initTokenizer()
  }

  fun setSendingMode(sendingMode: Boolean) {
    input.setSendingMode(sendingMode)

    if (sendingMode) {
      buttonPresentation.icon = ExpUiIcons.Run.Stop
      buttonPresentation.putClientProperty(ActionButton.CUSTOM_HELP_TOOLTIP, HelpTooltip().apply { setTitle(LLMBundle.message("tooltip.title.stop")) })
    }
    else {
      buttonPresentation.icon = MLLlmIcons.Chat.Send
      // Leaving sending mode rebuilds the tooltip from the current validation state, because the
      // stop tooltip replaced it.
      updateButtonTooltip(getInputValidationInfo())
    }
  }

  fun addListener(listener: AIAssistantInputListener) {
    editorListeners.addListener(listener)
  }

  fun setText(text: String) {
    input.recreateDocument()
    input.text = text
  }

  internal fun initEditor() {
    (input.editor as? EditorEx)?.let {
      border = MyCoolBorder(it, this)
    }

    // Making every child non-opaque lets the editor-scheme background from getBackground show
    // through.
    UIUtil.forEachComponentInHierarchy(this@AIAssistantInputWithButton) { (it as? JComponent)?.isOpaque = false }
  }

  private fun validateInput() {
    ComponentValidator.getInstance(this)?.revalidate()
  }

  private fun updateButtonTooltip(validationError: ValidationInfo?) {
    val tooltip = HelpTooltip()
    if (validationError == null) {
      tooltip.setTitle(LLMBundle.message("tooltip.title.send"))
      tooltip.setShortcut("Enter")
    }
    else {
      tooltip.setTitle(validationError.message)
    }
    buttonPresentation.putClientProperty(ActionButton.CUSTOM_HELP_TOOLTIP, tooltip)
  }

  // Counts characters instead of tokens until the tokenizer is loaded
  private fun getInputValidationInfo(): ValidationInfo? {
    val tokens = if (::tokenizer.isInitialized) tokenizer.count(input.document.text) else input.document.textLength
    // For example, 8200 gives 8 over the limit and a warning carrying 8, while 8192 gives 0 and no
    // warning.
    val exceed = tokens - 8192
    return if (exceed > 0) ValidationInfo(
      LLMBundle.message("chat.too.long.user.message", exceed),
      this).asWarning()
    else null
  }

  private fun initTokenizer() {
    // The tokenizer is obtained off the EDT, and the assignment and revalidation are switched to
    // the EDT.
    AIAssistantServiceScope.getScope(this.project).launch {
      val obtainedTokenizer = TokenizerAccessPointService.getInstance().getTokenizer()
      withContext(Dispatchers.EDT) {
        this@AIAssistantInputWithButton.tokenizer = obtainedTokenizer
        validateInput()
      }
    }
  }

  override fun getData(dataId: String): Editor? {
    // Only the editor key is answered; every other key returns null.
    if (dataId == PlatformDataKeys.EDITOR.name) {
      return input.editor
    }
    return null
  }
}
