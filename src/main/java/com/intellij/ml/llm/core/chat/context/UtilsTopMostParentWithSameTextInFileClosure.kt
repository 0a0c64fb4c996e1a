/*
 * Predicate that holds for every PSI element that is not a PSI file.
 */
package com.intellij.ml.llm.core.chat.context

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

internal object UtilsTopMostParentWithSameTextInFileClosure : (PsiElement) -> Boolean {
  override fun invoke(it: PsiElement): Boolean {
    return it !is PsiFile
  }
}
