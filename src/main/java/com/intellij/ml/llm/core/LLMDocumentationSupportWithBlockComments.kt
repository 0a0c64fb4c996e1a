package com.intellij.ml.llm.core

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.refactoring.suggested.startOffset
import com.intellij.util.concurrency.annotations.RequiresReadLock

/**
 * Interface that may be helpful for implementors of [LLMDocumentationSupport] in languages
 * that store (some forms) or documentation as comments of specific type (e.g. /** ... */)
 * It also implements some of the methods from [LLMDocumentationSupport] for the languages
 * which implement this interface
 */
internal interface LLMDocumentationSupportWithBlockComments : LLMDocumentationSupport {

  /**
   * The delimiters that mark a documentation block in the suggestion text.
   */
  val commentStart: String
  val commentEnd: String
  @RequiresReadLock
  fun getDocComment(element: PsiElement): PsiElement?

  fun isDocumentationStartsInsideTarget(element: PsiComment): Boolean {
    val target = findNearestDocumentationTarget(element) ?: return false
    // True only when the comment begins strictly after its nearest target starts, i.e. it lies
    // inside the target.
    return target.textRange.startOffset < element.textRange.startOffset
  }


  override fun buildDocFromSuggestion(suggestion: String): String {
    // Takes the first comment block of the suggestion, closing it if its end is missing
    val start = suggestion.indexOf(commentStart)
    if (start < 0) {
      return ""
    }
    var docComment = suggestion.substring(start)
    // The search for the end starts after the opening delimiter, so a delimiter that overlaps its
    // own start is not taken as the end.
    val end = docComment.indexOf(commentEnd, commentStart.length)
    docComment = if (end < 0) {
      // An unclosed block is closed so the result is always a complete comment.
      docComment + commentEnd
    } else {
      docComment.substring(0, end + commentEnd.length)
    }
    return docComment
  }

  override fun containsCompleteDoc(suggestion: String): Boolean {
    val start = suggestion.indexOf(commentStart)
    if (start < 0) return false
    // The end delimiter must follow the opening one; text before the start does not count.
    return suggestion.indexOf(commentEnd, start + commentStart.length) > 0
  }

  @RequiresReadLock
  override fun computeDocRange(documentationTarget: PsiElement): TextRange {
    val docComment = getDocComment(documentationTarget)
    // With no doc comment the empty range is returned, which callers read as no documentation.
    return docComment?.textRange ?: TextRange.EMPTY_RANGE
  }

  override fun computeProcessingInlayOffset(documentationTarget: PsiElement): Int? {
    val docComment = getDocComment(documentationTarget)
    return docComment?.startOffset
  }
}
