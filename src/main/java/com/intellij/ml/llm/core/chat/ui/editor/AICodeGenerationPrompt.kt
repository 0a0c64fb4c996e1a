/*
 * A one-line prompt field with a send button drawn inside its right edge and an optional hint
 * shown while empty. The constructor binds Enter, Escape and the single-stroke delete-line
 * shortcuts to three action keys. The actions behind those keys are registered only by
 * installActions, so the keys and the button do nothing until it is called. Button clicks go
 * through the same submit entry as Enter, so both share its validation.
 */
package com.intellij.ml.llm.core.chat.ui.editor

import com.intellij.ide.KeyboardAwareFocusOwner
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.MLLlmIcons
import com.intellij.ml.llm.util.swing.ActionWithValidator
import com.intellij.ml.llm.util.swing.put
import com.intellij.ml.llm.util.validation.EmptyTextValidation
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.CustomShortcutSet
import com.intellij.openapi.actionSystem.KeyboardShortcut
import com.intellij.openapi.util.Disposer
import com.intellij.ui.components.JBTextField
import com.intellij.ui.scale.JBUIScale
import com.intellij.ui.util.minimumWidth
import com.intellij.ui.util.preferredWidth
import com.intellij.util.ui.InlineIconButton
import com.intellij.util.ui.JBUI
import java.awt.Rectangle
import java.awt.event.ActionEvent
import java.awt.event.KeyEvent
import java.util.function.Predicate
import javax.swing.JComponent
import javax.swing.KeyStroke
import javax.swing.text.JTextComponent

class AICodeGenerationPrompt(hint: String? = null) : JBTextField(), KeyboardAwareFocusOwner {
  companion object {
    const val PROMPT_CANCEL_ACTION: String = "ai.prompt.cancel"
    const val PROMPT_SUBMIT_ACTION: String = "ai.prompt.submit"
    const val PROMPT_DELETE_LINE_ACTION: String = "ai.prompt.delete.line"
  }

  private val button: JComponent

  init {
    if (hint != null) {
      emptyText.text = hint
      // Ties the hint's visibility to the text being empty.
      putClientProperty("StatusVisibleFunction", Predicate<JTextComponent> { t -> t.text == "" })
    }

    minimumWidth = JBUIScale.scale(500)
    preferredWidth = minimumWidth

    button = InlineIconButton(MLLlmIcons.Chat.Send, tooltip = LLMBundle.message("tooltip.title.send"),
                              shortcut = CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0))).apply {
      // Looks the action up at click time, so it picks up whatever installActions registers later.
      setActionListener { event -> this@AICodeGenerationPrompt.actionMap[PROMPT_SUBMIT_ACTION]?.actionPerformed(event) }
    }
    add(button)

    // Right padding keeps the text from running under the button, which doLayout places inside
    // this inset.
    border = JBUI.Borders.compound(border, JBUI.Borders.emptyRight(button.preferredWidth + margin.right))

    val manager = ActionManager.getInstance()
    val shortcutSet = manager.getAction("EditorDeleteLine").getShortcutSet()
    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), PROMPT_SUBMIT_ACTION)
    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), PROMPT_CANCEL_ACTION)
    // An InputMap entry holds one KeyStroke, so two-stroke shortcuts are skipped.
    shortcutSet.shortcuts.forEach {
      if (it is KeyboardShortcut && it.getSecondKeyStroke() == null) inputMap.put(it.firstKeyStroke, PROMPT_DELETE_LINE_ACTION)
    }
  }

  fun installActions(disposable: Disposable, onSubmit: (ActionEvent) -> Unit) {
    // Submit runs onSubmit only when the validator accepts the text. Escape disposes the same
    // disposable the validator is installed with.
    val validator = EmptyTextValidation(this, LLMBundle.message("llm.codeGeneration.prompt.emptyTextError")).install(disposable)

    val actionMap = actionMap
    actionMap.put(PROMPT_SUBMIT_ACTION, object : ActionWithValidator(validator) {
      override fun performValidatedAction(e: ActionEvent) = onSubmit(e)
    })
    actionMap.put(PROMPT_CANCEL_ACTION) { Disposer.dispose(disposable) }
    actionMap.put(PROMPT_DELETE_LINE_ACTION) { this@AICodeGenerationPrompt.text = "" }
  }

  override fun skipKeyEventDispatcher(event: KeyEvent): Boolean = true

  override fun doLayout() {
    val size = size
    val pref = button.preferredSize
    // Example: a field of width 600 and height 30, with a right inset of 40 and a 16x16 button,
    // puts the button at x 560, y 7.
    button.bounds = Rectangle(size.width - insets.right, (size.height - pref.height) / 2, pref.width, pref.height)
  }
}
