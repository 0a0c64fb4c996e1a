// Stand-in for the host platform's contextOfType: the nearest enclosing element of a given type, through contexts.
package com.intellij.psi.util

import com.intellij.psi.PsiElement

inline fun <reified T : PsiElement> PsiElement.contextOfType(): T? = PsiTreeUtil.getContextOfType(this, T::class.java, true)
