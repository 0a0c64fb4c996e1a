package com.intellij.ml.llm.vcs

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.editor.Editor
import com.intellij.ui.EditorTextField

/**
 * Passes the exception to the processing presentation with a retry callback that cancels the running generation,
 * clears the message field and restarts the generation by calling [LLMCommitMessageAction.actionPerformed]
 */
internal class LLMCommitMessageActionHandleExceptionAndRetryClosure1x1x1x1(
  private val action: LLMCommitMessageAction,
  private val editor: Editor,
  private val event: AnActionEvent,
  private val exception: Throwable,
  private val editorTextField: EditorTextField,
) : () -> Unit {
  override fun invoke() {
    // Makes sure a presentation exists before the exception is shown on it.
    action.updateAndGetProcessingPresentation(editor, event)
    // On retry, the running generation is stopped and its presentation disposed before a clean
    // restart.
    action.processingPresentation?.handleException(exception, false) { _ ->
      action.progressIndicator?.cancel()
      action.processingPresentation?.onDispose()
      action.processingPresentation = null
      // Clears the partial output so the new run starts from an empty field.
      editorTextField.text = ""
      action.actionPerformed(event)
    }
  }
}
