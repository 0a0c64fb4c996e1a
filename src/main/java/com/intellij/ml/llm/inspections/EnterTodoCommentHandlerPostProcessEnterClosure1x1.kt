/*
 * Document listener that removes the suggestion inlay when an edit starts inside the tracked
 * range.
 */
package com.intellij.ml.llm.inspections

import com.intellij.ml.llm.LLMSuggestGenerationPresentation
import com.intellij.openapi.editor.Inlay
import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.editor.event.BulkAwareDocumentListener
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.util.Disposer

class EnterTodoCommentHandlerPostProcessEnterClosure1x1(
  private val rangeMarker: RangeMarker,
  private val suggestGenerationPresentation: LLMSuggestGenerationPresentation,
  private val inlay: Inlay<*>
) : BulkAwareDocumentListener.Simple {

  override fun beforeDocumentChangeNonBulk(event: DocumentEvent) {
    val rangeMarker = this.rangeMarker
    // Only the edit's start offset is tested, and TextRange.contains excludes the end offset, so
    // an edit exactly at the range end is ignored.
    if (rangeMarker.textRange.contains(event.offset)) {
      // The inlay survives while generation is PROCESSING, and the isValid check skips an inlay
      // that is already disposed.
      if (suggestGenerationPresentation.state != LLMSuggestGenerationPresentation.State.PROCESSING && inlay.isValid) {
        Disposer.dispose(inlay)
      }
    }
    super.beforeDocumentChangeNonBulk(event)
  }
}
