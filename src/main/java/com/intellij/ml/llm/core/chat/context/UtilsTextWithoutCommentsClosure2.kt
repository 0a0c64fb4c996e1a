/*
 * Function object that maps a PSI element to its text.
 */
package com.intellij.ml.llm.core.chat.context

import com.intellij.psi.PsiElement

internal object UtilsTextWithoutCommentsClosure2 : (PsiElement) -> CharSequence {
  override fun invoke(it: PsiElement): CharSequence {
    return it.text
  }
}
