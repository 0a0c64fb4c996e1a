// Stand-in for the Kotlin plug-in's allChildren: the children of an element, first to last, including whitespace and comments.
package org.jetbrains.kotlin.psi.psiUtil

import com.intellij.psi.PsiElement

val PsiElement.allChildren: Sequence<PsiElement>
  get() = generateSequence(firstChild) { it.nextSibling }
