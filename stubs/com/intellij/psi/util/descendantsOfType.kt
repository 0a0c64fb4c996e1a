// Stand-in for the host platform's descendantsOfType: the descendants of an element that are of a given type.
package com.intellij.psi.util

import com.intellij.psi.PsiElement

inline fun <reified T : PsiElement> PsiElement.descendantsOfType(childrenFirst: Boolean = false): Sequence<T> =
  descendants(childrenFirst).filterIsInstance<T>()
