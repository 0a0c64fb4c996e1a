/*
 * Orders PSI elements by the start offset of their text range, earliest first.
 */
package com.intellij.ml.llm.java.refactorings

import com.intellij.psi.PsiElement

class ByStartOffsetComparator<T> : Comparator<PsiElement> {
  override fun compare(a: PsiElement, b: PsiElement): Int {
    return compareValues(a.textRange.startOffset, b.textRange.startOffset)
  }

}
