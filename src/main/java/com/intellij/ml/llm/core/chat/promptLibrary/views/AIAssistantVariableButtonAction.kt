/*
 * Toolbar button that inserts one prompt-library variable into the editor at the primary caret.
 * The constructor labels the button with "$" plus the variable name. actionPerformed replaces any
 * selection with the variable text and adds spaces where the neighbouring characters call for
 * them. It then moves the caret past the inserted text and hands focus back to the editor.
 * createCustomComponent draws the action as a text button.
 */
package com.intellij.ml.llm.core.chat.promptLibrary.views

import com.intellij.ml.llm.core.chat.promptLibrary.core.variables.AIAssistantPromptLibraryVariable
import com.intellij.ml.llm.core.chat.promptLibrary.core.variables.getDollarVariable
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.actionSystem.impl.ActionButtonWithText
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.util.getApplication
import com.intellij.util.ui.UIUtil
import javax.swing.JButton
import javax.swing.JComponent

internal class AIAssistantVariableButtonAction(private val variable: AIAssistantPromptLibraryVariable) : AnAction(),
                                                                                                         CustomComponentAction {

  init {
    // The false flag keeps the label literal, so characters in the variable name are not parsed as
    // mnemonics.
    templatePresentation.setText("$" + variable.name, false)
  }

  override fun actionPerformed(e: AnActionEvent) {
    // Both lookups throw when the value is missing, so the action only works from a context that
    // supplies both an editor and a project.
    val editor = e.dataContext.getData(PlatformDataKeys.EDITOR) ?: error("Editor was not found")
    val project = e.project ?: error("Project not found")

    getApplication().runWriteAction {
      val initialCaret = editor.caretModel.primaryCaret
      // True when the caret sits on exactly one end of a non-empty selection, e.g. selection 4..9
      // with the caret at 9; an empty selection, where start, end and offset are equal, gives
      // false.
      val hasSelection = (initialCaret.selectionStart == initialCaret.offset && initialCaret.selectionEnd != initialCaret.offset) ||
                         (initialCaret.selectionStart != initialCaret.offset && initialCaret.selectionEnd == initialCaret.offset)

      // Running the deletion and the insertion inside one write command groups them as a single
      // undoable edit.
      WriteCommandAction.writeCommandAction(project).compute<Unit, Throwable> {
        if (hasSelection) {
          editor.document.deleteString(initialCaret.selectionStart, initialCaret.selectionEnd)
        }

        // Offsets taken from this caret are read after the deletion, so they refer to the
        // shortened document.
        val caret = editor.caretModel.primaryCaret

        // No left space at the start of the document or of a visual line; otherwise a space is
        // added unless the previous character is a space or a backtick. E.g. "foo|bar" at offset 3
        // sees 'o' and adds a space.
        val shouldAddSpaceAtLeft = if (caret.offset == 0 || editor.caretModel.visualLineStart == caret.offset) {
          false
        }
        else {
          editor.document.text[caret.offset - 1] != ' ' && editor.document.text[caret.offset - 1] != '`'
        }

        // Right padding is skipped near the document end, at the end of a visual line, or when a
        // space follows a replaced selection; otherwise it depends on the character at offset + 1.
        // For "foo|bar" (length 6, offset 3), 3 < 5 and text[4] is 'a', so a space is added.
        val shouldAddSpaceAtRight = if (caret.offset >= editor.document.textLength - 1 || editor.caretModel.visualLineEnd == caret.offset) {
          false
        }
        else if (hasSelection && editor.document.text[caret.offset] == ' ') {
          false
        }
        else {
          editor.document.text[caret.offset + 1] != ' ' && editor.document.text[caret.offset + 1] != '`'
        }

        val textToAdd = buildString {
          if (shouldAddSpaceAtLeft) append(" ")
          append(variable.getDollarVariable())
          if (shouldAddSpaceAtRight) append(" ")
        }

        editor.document.insertString(caret.offset, textToAdd)
        // The caret ends just after the inserted text, including any padding.
        val targetCaretOffset = caret.offset + textToAdd.length
        initialCaret.moveToOffset(targetCaretOffset)
      }
    }

    // Return focus back to the Editor
    val focusManager = IdeFocusManager.getInstance(project)
    // Focus is requested only after pending focus changes have settled, because clicking the
    // button can move focus off the editor.
    focusManager.doWhenFocusSettlesDown {
      focusManager.requestFocusInProject(editor.contentComponent, project)
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    // Updates for this action run on a background thread.
    return ActionUpdateThread.BGT
  }

  override fun updateCustomComponent(component: JComponent, presentation: Presentation) {
    if (component is JButton) {
      component.text = presentation.text
    }
  }

  override fun createCustomComponent(presentation: Presentation, place: String): JComponent {
    // ActionButtonWithText shows the presentation text, and the component takes the label
    // background colour.
    val component = ActionButtonWithText(this,
                                         presentation,
                                         place,
                                         ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE)
    component.background = UIUtil.getLabelBackground()
    return component
  }
}
