/*
 * An internal-only IDE action that asks for a string, computes its embedding under a modal
 * progress dialog and shows the result with the elapsed time. The update method controls
 * visibility. The actionPerformed method needs a project, stops if the input is cancelled, then
 * times the blocking embedding call before building the result message.
 */
package com.intellij.ml.llm.embeddings.internal

import com.intellij.ml.llm.embeddings.EmbeddingsLLMBundle
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.ui.Messages
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.platform.ml.embeddings.utils.generateEmbedding

class LLMGenerateEmbeddingsAction : AnAction() {
  /**
   * The update method only reads an application flag, so it can run on a background thread.
   */
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabledAndVisible = ApplicationManager.getApplication().isInternal
  }

  override fun actionPerformed(e: AnActionEvent) {
    val dataContext = e.dataContext
    // If no project is in context, the action silently does nothing.
    val project = CommonDataKeys.PROJECT.getData(dataContext) ?: return
    val dialogTitle = EmbeddingsLLMBundle.message("action.ai.assistant.internal.generate.embeddings.title")
    // A cancelled input dialog returns null, so no embedding is computed and no result dialog
    // appears.
    val originalString = Messages.showInputDialog(
      project,
      EmbeddingsLLMBundle.message("action.ai.assistant.internal.generate.embeddings.input.message"),
      dialogTitle,
      Messages.getQuestionIcon()
    ) ?: return

    val start = System.currentTimeMillis()
    val embeddingString = runWithModalProgressBlocking(project, EmbeddingsLLMBundle.message("action.ai.assistant.internal.generate.embeddings.progress")) {
      // A null embedding is shown as the text "undefined" rather than treated as a failure.
      generateEmbedding(originalString, true)?.toString() ?: "undefined"
    }
    // This is wall-clock milliseconds around the whole modal call, so it includes the progress
    // dialog's own overhead.
    val duration = System.currentTimeMillis() - start


    val dialogMessage = EmbeddingsLLMBundle.message(
      "action.ai.assistant.internal.generate.embeddings.result.message",
      duration,
      embeddingString
    )
    Messages.showMessageDialog(project, dialogMessage, dialogTitle, Messages.getQuestionIcon())
  }
}
