/*
 * A suspending callback that focuses the commit message editor, disposes any processing
 * presentation still held by the action, and returns the one given by
 * updateAndGetProcessingPresentation.
 */
package com.intellij.ml.llm.vcs

import com.intellij.ml.llm.LLMGenerationProcessingPresentation
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.vcs.ui.CommitMessage

import kotlinx.coroutines.CoroutineScope

internal class LLMCommitMessageActionActionPerformedTaskRunClosure1x1x1x1(
  private val commitMessageUi: CommitMessage, private val action: LLMCommitMessageAction,
  private val editor: Editor,
  private val e: AnActionEvent
) : suspend (CoroutineScope) -> LLMGenerationProcessingPresentation {
  override suspend fun invoke(scope: CoroutineScope): LLMGenerationProcessingPresentation {
    commitMessageUi.editorField.requestFocus()
    // A leftover presentation is disposed and cleared before the action is asked for the current
    // one, so an old indicator is not left open.
    if (action.processingPresentation != null) {
      action.processingPresentation?.onDispose()
      action.processingPresentation = null
    }
    return action.updateAndGetProcessingPresentation(editor, e)
  }
}
