/*
 * Extension helpers that turn PSI elements into document offsets and line numbers. Each one first
 * takes the document from the file's view provider and falls back to PsiDocumentManager.
 * getLineStartOffset returns null when there is no document or the line is out of range, while
 * getLineNumber returns 0 in the same situations.
 */
package com.intellij.ml.llm.runtimeErrorExplanation

import com.intellij.openapi.editor.Document
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiTreeUtil

val PsiElement.startOffset: Int
  get() = textRange.startOffset
val PsiElement.endOffset: Int
  get() = textRange.endOffset

/**
 * Returns the offset of the first element on the line that is neither whitespace nor a comment,
 * and falls back to the raw line start.
 */
fun PsiFile.getLineStartOffset(line: Int): Int? {
  val document: Document? = viewProvider.document ?: PsiDocumentManager.getInstance(project).getDocument(this)
  if (document != null && line >= 0 && line < document.lineCount) {
    val startOffset = document.getLineStartOffset(line)
    // When no element sits at the offset, the raw line start is returned unchanged.
    val element: PsiElement = findElementAt(startOffset) ?: return startOffset
    if (element !is PsiWhiteSpace && element !is PsiComment) {
      return startOffset
    }
    // skip leading whitespace and comments to the first meaningful element
    val next = PsiTreeUtil.skipSiblingsForward(element, PsiWhiteSpace::class.java, PsiComment::class.java)
    return next?.startOffset ?: startOffset
  }

  return null
}

fun PsiElement.getLineNumber(start: Boolean = true): Int {
  val document: Document = this.containingFile.viewProvider.document
                           ?: PsiDocumentManager.getInstance(this.project).getDocument(this.containingFile)
                           ?: return 0
  val index = if (start) this.startOffset else this.endOffset
  if (index > document.textLength) return 0
  return document.getLineNumber(index)
}
