/*
 * Keeps only element–comment pairs whose comment list is non-empty, dropping elements that have no
 * documentation comments.
 */
package com.intellij.ml.llm.go

import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import kotlin.Pair

internal object GoLLMDocumentationSupportFindExampleDocClosure4 : (Pair<PsiElement, List<PsiComment>>) -> Boolean {
  override fun invoke(context: Pair<PsiElement, List<PsiComment>>): Boolean = context.second.any()
}
