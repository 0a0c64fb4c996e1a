package com.intellij.ml.llm.inspections

import com.intellij.codeInsight.hints.presentation.PresentationRenderer
import com.intellij.openapi.editor.Inlay
import com.intellij.openapi.editor.event.EditorFactoryEvent
import com.intellij.openapi.editor.event.EditorFactoryListener
import com.intellij.openapi.util.Disposer

class EnterTodoCommentHandlerPreprocessEnterClosure2x2(
  private val inlay: Inlay<PresentationRenderer>
) : EditorFactoryListener {

  /**
   * The inlay is disposed when the editor it belongs to is released, so it does not outlive
   * its editor.
   */
  override fun editorReleased(event: EditorFactoryEvent) {
    if (event.editor !== inlay.editor) return
    Disposer.dispose(inlay)
  }
}
