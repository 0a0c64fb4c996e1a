// Stand-in for the host platform's contextOfType: the nearest enclosing element of a given type, through contexts.
package com.intellij.psi.util

import com.intellij.psi.PsiElement

inline fun <reified T : PsiElement> PsiElement.contextOfType(): T? = PsiTreeUtil.getContextOfType(this, T::class.java, true)

fun <T : PsiElement> PsiElement.contextOfType(vararg types: kotlin.reflect.KClass<out T>): T? =
  PsiTreeUtil.getContextOfType(this, true, *types.map { it.java }.toTypedArray())
