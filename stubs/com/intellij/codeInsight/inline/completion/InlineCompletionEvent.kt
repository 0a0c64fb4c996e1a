// Stand-in for the host platform's InlineCompletionEvent: what asks for an inline suggestion (an explicit call or a document change).
package com.intellij.codeInsight.inline.completion

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiDocumentManager

sealed interface InlineCompletionEvent {
  fun toRequest(): InlineCompletionRequest?

  class DirectCall(val editor: Editor, val caret: Caret, val context: DataContext? = null) : InlineCompletionEvent {
    // The offset is the primary caret's, not caret's, unlike the platform's DirectCall, which
    // reads its own caret.
    override fun toRequest(): InlineCompletionRequest? = requestAtCaret(this, editor)
  }

  class DocumentChange(val typing: TypingEvent, val editor: Editor) : InlineCompletionEvent {
    override fun toRequest(): InlineCompletionRequest? = requestAtCaret(this, editor)
  }
}

private fun requestAtCaret(event: InlineCompletionEvent, editor: Editor): InlineCompletionRequest? {
  val project = editor.project ?: return null
  val file = PsiDocumentManager.getInstance(project).getPsiFile(editor.document) ?: return null
  val offset = editor.caretModel.offset
  return InlineCompletionRequest(event, file, editor, editor.document, offset, offset)
}
