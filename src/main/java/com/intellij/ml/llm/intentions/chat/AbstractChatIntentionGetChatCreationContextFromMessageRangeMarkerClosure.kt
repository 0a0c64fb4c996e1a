/*
 * Produces a range marker over the message's selected range in the editor's document, or null when
 * the file or editor can no longer be used.
 */
package com.intellij.ml.llm.intentions.chat

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.RangeMarker
import com.intellij.psi.PsiFile

internal class AbstractChatIntentionGetChatCreationContextFromMessageRangeMarkerClosure(
  private val file: PsiFile,
  private val editor: Editor,
  private val message: AbstractChatIntention.RequestDescription,
) : Function0<RangeMarker?> {
  override fun invoke(): RangeMarker? {
    // Either an invalid file or a disposed editor is enough to give null, and no marker is
    // created.
    if (!file.isValid || editor.isDisposed) {
      return null
    }
    return editor.document.createRangeMarker(message.selectedRange)
  }
}
