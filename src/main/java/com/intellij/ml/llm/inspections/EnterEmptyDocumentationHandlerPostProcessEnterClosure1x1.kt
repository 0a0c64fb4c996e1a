/*
 * Listens for document changes and disposes the inlay before an edit that starts inside the marked
 * range. It leaves the inlay alone while the presentation is still processing, or once the inlay
 * is already invalid.
 */
package com.intellij.ml.llm.inspections

import com.intellij.ml.llm.LLMSuggestGenerationPresentation
import com.intellij.openapi.editor.Inlay
import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.util.Disposer

class EnterEmptyDocumentationHandlerPostProcessEnterClosure1x1(private val rangeMarker: RangeMarker,
                                                              private val suggestGenerationPresentation: LLMSuggestGenerationPresentation,
                                                              private val inlay: Inlay<*>) : DocumentListener {
  override fun beforeDocumentChange(event: DocumentEvent) {
    // Only the edit's start offset is tested, so an edit that starts before the range and reaches
    // into it does not match.
    if (rangeMarker.textRange.contains(event.offset)) {
      if (suggestGenerationPresentation.state != LLMSuggestGenerationPresentation.State.PROCESSING && inlay.isValid) {
        Disposer.dispose(inlay)
      }
    }
    super.beforeDocumentChange(event)
  }
}
