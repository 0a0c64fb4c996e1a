// Stand-in for the host platform's PSI sibling helpers: the siblings of an element as a sequence.
package com.intellij.psi.util

import com.intellij.psi.PsiElement

fun PsiElement.siblings(forward: Boolean = true, withSelf: Boolean = true): Sequence<PsiElement> {
  val first = if (withSelf) this else if (forward) nextSibling else prevSibling
  return generateSequence(first) { if (forward) it.nextSibling else it.prevSibling }
}
