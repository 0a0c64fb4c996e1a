/*
 * Turns an element–comments pair into the element's source text and the comment text that
 * GoDocumentationProvider.getCommentText builds with false as its second argument.
 */
package com.intellij.ml.llm.go

import com.goide.documentation.GoDocumentationProvider
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import kotlin.Pair

internal object GoLLMDocumentationSupportFindExampleDocClosure5 : (Pair<PsiElement, List<PsiComment>>) -> Pair<String, String> {
  override fun invoke(context: Pair<PsiElement, List<PsiComment>>): Pair<String, String> =
    context.first.text to GoDocumentationProvider.getCommentText(context.second, false)
}
