/*
 * Maps an element through orParentDeclaration; a null input throws NullPointerException.
 */
package com.intellij.ml.llm.go

import com.intellij.psi.PsiElement

internal object GoLLMDocumentationSupportFindExampleDocClosure2 : (PsiElement?) -> PsiElement {
  override fun invoke(e: PsiElement?): PsiElement = e!!.orParentDeclaration()
}
