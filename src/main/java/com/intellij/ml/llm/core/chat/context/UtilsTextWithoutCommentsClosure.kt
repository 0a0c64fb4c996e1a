/*
 * Predicate that accepts a PSI element when it is a comment or its text length is zero.
 */
package com.intellij.ml.llm.core.chat.context

import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement

internal object UtilsTextWithoutCommentsClosure : (PsiElement) -> Boolean {
  override fun invoke(it: PsiElement): Boolean {
    return it is PsiComment || it.textLength == 0
  }
}
