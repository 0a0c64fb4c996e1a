/*
 * An action that takes the text selected in the current editor, together with the visual line
 * numbers where the selection starts and ends, and passes them to RuntimeErrorExplanationProvider.
 * update and actionPerformed both build their data through getErrorDescription, so the action is
 * enabled only when it would actually run. A registry flag hides the action completely. A missing
 * project, an inactive assistant or no selection only disables it.
 */
package com.intellij.ml.llm.runtimeErrorExplanation

import com.intellij.ml.llm.core.chat.ui.AIAssistantUIUtil
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.util.registry.Registry

class RuntimeErrorExplanationAction : DumbAwareAction() {

  /**
   * Snapshot of the selection: consoleLineFrom and consoleLineTo come from the selection's visual
   * start and end positions.
   */
  data class ErrorDescription(
    val text: String,
    val consoleLineFrom: Int,
    val consoleLineTo: Int,
    val editor: Editor
  )

  override fun actionPerformed(event: AnActionEvent) {
    val project = event.project ?: return
    val errorDescription = getErrorDescription(event) ?: return
    RuntimeErrorExplanationProvider.run(
      project, errorDescription.consoleLineFrom, errorDescription.consoleLineTo,
      editor = errorDescription.editor, text = errorDescription.text
    )
  }

  override fun update(event: AnActionEvent) {
    val pres = event.presentation
    // With the flag off, the action is both disabled and hidden, and no further checks run.
    val llmExplainFiltersAreEnabled = Registry.`is`("llm.is.explainFiltersEnabled")
    if (!llmExplainFiltersAreEnabled) {
      event.presentation.isEnabledAndVisible = false
      return
    }
    val project = event.project
    if (project != null) {
      // With an inactive assistant, the action stays visible but cannot be used.
      if (!AIAssistantUIUtil.isAssistantActive(project)) {
        pres.isEnabled = false
      }
      else {
        pres.setEnabled(getErrorDescription(event) != null)
      }
    }
    else {
      pres.setEnabled(false)
    }
  }

  /**
   * Returns null when the context has no editor, nothing is selected, or either selection position
   * is missing.
   */
  private fun getErrorDescription(event: AnActionEvent): ErrorDescription? {
    val editor: Editor = event.getData(CommonDataKeys.EDITOR) ?: return null
    val selectionModel = editor.selectionModel
    val text = selectionModel.selectedText ?: return null
    val consoleLineFrom = selectionModel.selectionStartPosition?.line ?: return null
    val consoleLineTo = selectionModel.selectionEndPosition?.line ?: return null
    return ErrorDescription(text, consoleLineFrom, consoleLineTo, editor)
  }

  /**
   * update reads the editor's selection model, so it is scheduled on the event dispatch thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT
}
