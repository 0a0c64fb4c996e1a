package com.intellij.ml.llm.inspections

import com.intellij.codeInsight.hints.presentation.PresentationRenderer
import com.intellij.openapi.editor.Inlay
import com.intellij.openapi.editor.event.EditorFactoryEvent
import com.intellij.openapi.editor.event.EditorFactoryListener
import com.intellij.openapi.util.Disposer

// dispose inlay when the editor is released
class EnterEmptyDocumentationHandlerPreprocessEnterClosure2x2(private val inlay: Inlay<PresentationRenderer>) : EditorFactoryListener {
  /**
   * There is no check that the released editor is the one holding the inlay; any release this
   * listener hears disposes it.
   */
  override fun editorReleased(event: EditorFactoryEvent) {
    Disposer.dispose(inlay)
  }
}
