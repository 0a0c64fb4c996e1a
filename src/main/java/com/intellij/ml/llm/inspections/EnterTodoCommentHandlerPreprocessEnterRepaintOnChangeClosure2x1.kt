/*
 * Repaint callback that refreshes the inlay with update, skipping it once the inlay is no longer
 * valid.
 */
package com.intellij.ml.llm.inspections

import com.intellij.codeInsight.hints.presentation.PresentationRenderer
import com.intellij.openapi.editor.Inlay

internal class EnterTodoCommentHandlerPreprocessEnterRepaintOnChangeClosure2x1(
  private val inlay: Inlay<PresentationRenderer>
) : () -> Unit {

  override fun invoke() {
    if (inlay.isValid) {
      inlay.update()
    }
  }
}
