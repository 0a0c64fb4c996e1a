/*
 * Provides createSmartPointer, which wraps any PSI element in a smart pointer from its project's
 * SmartPointerManager so holders can resolve it later.
 */
@file:JvmName("PythonInlineCompletionLanguageSupportKt")

package com.intellij.ml.llm.python.completion

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer

private val dummyFunctionSignature: String = "def f():\n"

fun <E : PsiElement> E.createSmartPointer(): SmartPsiElementPointer<E> {
  return SmartPointerManager.getInstance(this.project).createSmartPsiElementPointer(this)
}
