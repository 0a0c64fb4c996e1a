/*
 * Pairs each element with the comments that GoDocumentationProvider.getCommentsForElement returns
 * for it, so later steps can test and render them together.
 */
package com.intellij.ml.llm.go

import com.goide.documentation.GoDocumentationProvider
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import kotlin.Pair

internal object GoLLMDocumentationSupportFindExampleDocClosure3 : (PsiElement) -> Pair<PsiElement, List<PsiComment>> {
  override fun invoke(e: PsiElement): Pair<PsiElement, List<PsiComment>> =
    e to GoDocumentationProvider.getCommentsForElement(e)
}
