/*
 * Tears down the suggestion inlay: the state-update job is cancelled first, then the inlay is
 * disposed through Disposer.
 */
package com.intellij.ml.llm.inspections

import com.intellij.codeInsight.hints.presentation.PresentationRenderer
import com.intellij.openapi.editor.Inlay
import com.intellij.openapi.util.Disposer
import kotlinx.coroutines.Job

internal class EnterTodoCommentHandlerPreprocessEnterDisposeInlayActionClosure2x1x1(
  private val updateStateJob: Job,
  private val inlay: Inlay<PresentationRenderer>
) : () -> Unit {

  override fun invoke() {
    updateStateJob.cancel()
    Disposer.dispose(inlay)
  }
}
