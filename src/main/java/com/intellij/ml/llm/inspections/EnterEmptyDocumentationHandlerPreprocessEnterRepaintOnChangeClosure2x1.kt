/*
 * Refreshes the inlay through update when called; the validity check makes a call that arrives
 * after the inlay is disposed do nothing.
 */
package com.intellij.ml.llm.inspections

import com.intellij.codeInsight.hints.presentation.PresentationRenderer
import com.intellij.openapi.editor.Inlay

internal class EnterEmptyDocumentationHandlerPreprocessEnterRepaintOnChangeClosure2x1(private val inlay: Inlay<PresentationRenderer>) : () -> Unit {
  override fun invoke() {
    if (inlay.isValid) {
      inlay.update()
    }
  }
}
