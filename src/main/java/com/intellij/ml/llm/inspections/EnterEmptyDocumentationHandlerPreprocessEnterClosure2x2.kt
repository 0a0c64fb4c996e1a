package com.intellij.ml.llm.inspections

import com.intellij.codeInsight.hints.presentation.PresentationRenderer
import com.intellij.openapi.editor.Inlay
import com.intellij.openapi.editor.event.EditorFactoryEvent
import com.intellij.openapi.editor.event.EditorFactoryListener
import com.intellij.openapi.util.Disposer

// dispose inlay when the editor is released
class EnterEmptyDocumentationHandlerPreprocessEnterClosure2x2(private val inlay: Inlay<PresentationRenderer>) : EditorFactoryListener {
  /**
   * Only the release of the editor holding the inlay disposes it; releases of other editors
   * are ignored.
   */
  override fun editorReleased(event: EditorFactoryEvent) {
    if (event.editor != inlay.editor) return
    Disposer.dispose(inlay)
  }
}
