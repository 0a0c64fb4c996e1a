// Stand-in for the grammar checker plug-in's PSI helper: an element with the like siblings around it that no blank line parts from it.
package com.intellij.grazie.utils

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiWhiteSpace

fun PsiElement.getNotSoDistantSimilarSiblings(condition: (PsiElement) -> Boolean): List<PsiElement> {
  fun collect(next: (PsiElement) -> PsiElement?): List<PsiElement> {
    val result = ArrayList<PsiElement>()
    var sibling = next(this)
    while (sibling != null) {
      if (condition(sibling)) result.add(sibling)
      else if (sibling !is PsiWhiteSpace || sibling.text.count { it == '\n' } > 1) break
      sibling = next(sibling)
    }
    return result
  }
  return collect { it.prevSibling }.reversed() + this + collect { it.nextSibling }
}
