/*
 * Predicate that delegates entirely to the element's hasSameTestAsParent check.
 */
package com.intellij.ml.llm.core.chat.context

import com.intellij.psi.PsiElement

internal object UtilsTopMostParentWithSameTextInFileClosure2 : (PsiElement) -> Boolean {
  override fun invoke(it: PsiElement): Boolean {
    return it.hasSameTestAsParent()
  }
}
