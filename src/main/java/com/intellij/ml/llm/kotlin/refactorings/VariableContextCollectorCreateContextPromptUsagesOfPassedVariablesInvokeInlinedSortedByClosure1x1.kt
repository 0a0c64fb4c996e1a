/*
 * Orders PSI elements by the start offset of their text, earliest first.
 */
package com.intellij.ml.llm.kotlin.refactorings

import com.intellij.psi.PsiElement

class VariableContextCollectorCreateContextPromptUsagesOfPassedVariablesInvokeInlinedSortedByClosure1x1 : Comparator<PsiElement> {
  override fun compare(a: PsiElement, b: PsiElement): Int {
    // Elements that start at the same offset compare equal.
    return compareValues(a.textRange.startOffset, b.textRange.startOffset)
  }
}
