package com.intellij.ml.llm.core

import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement

/**
 * Provides necessary information and language-specific details for handling comment based code completion.
 * It is expected that the context of a potential completion is a comment (and nothing else),
 * and hence the completion can be defined using the comment text
 */
interface LLMCodeCompletionUnderCommentSupport {
  /**
   * Indent for the given element, used to align completed code beneath the comment.
   */
  fun getElementIndent(element: PsiElement): String

  /**
   * Returns text that should be attached to the query before code completion
   */
  fun getEndCommentText(): String

  /**
   * Builds the completion context from a comment
   */
  fun getContextInfo(comment: PsiComment): ContextInfo

  /**
   * Returns an example of comment that can be used for querying completion.
   * It may be displayed to the user in order to specify what could be typed in comment
   * to trigger the completion feature
   */
  fun getExampleText(): String
}
