// Stand-in for the host platform's findParentOfType: the nearest enclosing element of a given type.
package com.intellij.psi.util

import com.intellij.psi.PsiElement

inline fun <reified T : PsiElement> PsiElement.findParentOfType(strict: Boolean = true): T? =
  PsiTreeUtil.getParentOfType(this, T::class.java, strict)
