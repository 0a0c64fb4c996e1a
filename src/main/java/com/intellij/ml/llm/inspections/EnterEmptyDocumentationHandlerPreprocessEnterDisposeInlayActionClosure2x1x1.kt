/*
 * Cancels the state-update job first and then disposes the inlay; the cancellation is a request,
 * and the job stops at its next suspension point.
 */
package com.intellij.ml.llm.inspections

import com.intellij.codeInsight.hints.presentation.PresentationRenderer
import com.intellij.openapi.editor.Inlay
import com.intellij.openapi.util.Disposer
import kotlinx.coroutines.Job

internal class EnterEmptyDocumentationHandlerPreprocessEnterDisposeInlayActionClosure2x1x1(
  private val updateStateJob: Job,
  private val inlay: Inlay<PresentationRenderer>
) : () -> Unit {
  override fun invoke() {
    updateStateJob.cancel()
    Disposer.dispose(inlay)
  }
}
