/*
 * Offers an intention that summarizes the commits touching the selected lines. It is available
 * only when the setting is on and the editor has a selection. Invoking it turns the selection into
 * zero-based line numbers and queues a SelectionCommitSummary background task for them.
 */
package com.intellij.ml.llm.vcs.summary

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.settings.LLMSettingsManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

class SelectionCommitSummaryIntention() : IntentionAction {
  override fun getText(): String = familyName
  /**
   * Runs outside a write action, because it only reads the selection and queues a background task.
   */
  override fun startInWriteAction(): Boolean = false
  override fun getFamilyName(): String = LLMBundle.message("action.ai.generated.summary.file.selection.title")

  override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
    if (LLMSettingsManager.getInstance().isSelectionGenerateCommitSummaryEnabled()) {
      val selectionModel = editor?.selectionModel
      return selectionModel?.hasSelection() == true
    }
    return false
  }

  override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
    if (file == null || editor == null) return
    val startLine = editor.document.getLineNumber(editor.selectionModel.selectionStart)
    val endLine = editor.document.getLineNumber(editor.selectionModel.selectionEnd)
    val vFile = file.virtualFile
    // createTask may return null, and in that case nothing is queued.
    val backgroundable = SelectionCommitSummary(project, vFile, startLine, endLine).createTask()
    backgroundable?.queue()
  }
}
