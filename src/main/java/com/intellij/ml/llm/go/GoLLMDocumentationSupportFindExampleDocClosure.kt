/*
 * Filters out the element being documented; any other element, including null, passes.
 */
package com.intellij.ml.llm.go

import com.intellij.psi.PsiElement

internal class GoLLMDocumentationSupportFindExampleDocClosure(private val documentationTarget: PsiElement) : (PsiElement?) -> Boolean {
  override fun invoke(e: PsiElement?) = e != documentationTarget
}
