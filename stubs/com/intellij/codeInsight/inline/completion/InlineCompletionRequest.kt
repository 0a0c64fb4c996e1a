// Stand-in for the host platform's InlineCompletionRequest: the event, file, editor and offsets a suggestion is asked for.
package com.intellij.codeInsight.inline.completion

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile

class InlineCompletionRequest(
  val event: InlineCompletionEvent,
  val file: PsiFile,
  val editor: Editor,
  val document: Document,
  val startOffset: Int,
  val endOffset: Int,
)
