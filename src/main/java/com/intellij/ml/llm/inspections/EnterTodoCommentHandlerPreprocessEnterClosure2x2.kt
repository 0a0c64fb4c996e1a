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
   * The inlay is disposed on every editor release this listener receives, so it does not outlive
   * its editor.
   */
  override fun editorReleased(event: EditorFactoryEvent) {
    Disposer.dispose(inlay)
  }
}
