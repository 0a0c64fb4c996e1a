/*
 * Inserts text from the event's editor at the caret of the project's selected text editor. It then
 * logs an insert-at-caret usage event when the context holds both a chat message and the current
 * session. A shared selection-dependent helper decides availability, and that update runs on a
 * background thread.
 */
package com.intellij.ml.llm.core.chat.actions.codeSnippet

import com.intellij.ml.llm.core.chat.actions.AIAssistantChatActionsUtil
import com.intellij.ml.llm.core.chat.actions.AIAssistantEditorUtil
import com.intellij.ml.llm.core.chat.messages.ChatMessage
import com.intellij.ml.llm.core.chat.session.ChatSession
import com.intellij.ml.llm.core.statistics.fus.AIAssistantChatEventLogger
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.DumbAwareAction

class AIAssistantInsertAtCaretAction : DumbAwareAction() {
  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val editors = e.getData(PlatformDataKeys.EDITOR) ?: return
    val editor = editors
    // The text is read from the event's editor, but it is inserted into the project's selected
    // text editor, which may be a different one.
    val textToPaste = getTextToPaste(editor)

    val targetEditor = FileEditorManager.getInstance(project).selectedTextEditor ?: return
    AIAssistantEditorUtil.insertAtCaret(project, targetEditor, textToPaste)

    // Logging info to FUS
    e.dataContext.getData(ChatMessage.key)?.let { message ->
      e.dataContext.getData(ChatSession.currentSession)?.let { chatSession ->
        AIAssistantChatEventLogger.logCodeInsertedAtCaret(project, chatSession, message)
      }
    }
  }

  /**
   * Uses the selection when there is one. Otherwise it uses the whole document with trailing
   * whitespace trimmed, so "foo()\n\n" becomes "foo()".
   */
  private fun getTextToPaste(editor: Editor): String {
    var textToPaste: String? = null
    val selectionModel = editor.selectionModel
    if (selectionModel.hasSelection()) {
      textToPaste = selectionModel.selectedText
    }

    if (textToPaste == null) {
      textToPaste = editor.document.text.trimEnd()
    }
    return textToPaste
  }

  override fun update(e: AnActionEvent) {
    AIAssistantChatActionsUtil.updateSelectionDependentAction(e)
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }
}
