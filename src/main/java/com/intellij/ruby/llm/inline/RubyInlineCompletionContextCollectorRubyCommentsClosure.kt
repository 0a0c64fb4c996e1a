/*
 * Wraps another child filter so that comment nodes are passed over before that filter sees them.
 */
package com.intellij.ruby.llm.inline

import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement

/**
 * Skips comments; any other child goes through [filter].
 */
internal class RubyInlineCompletionContextCollectorRubyCommentsClosure(
  private val filter: (PsiElement) -> PsiElement?,
) : (PsiElement) -> PsiElement? {
  /**
   * A comment never reaches filter; its next sibling is returned instead, which is null after the
   * last child.
   */
  override fun invoke(element: PsiElement): PsiElement? = if (element is PsiComment) element.nextSibling else filter(element)
}
