/*
 * On invocation, returns the sibling just before the stored target, skipping any whitespace
 * between them, or null when nothing precedes it.
 */
package com.intellij.ml.llm.javascript

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil

internal class LLMJavaScriptDocumentationSupportFindDocFallbackClosure(private val documentationTarget: PsiElement) : () -> PsiElement? {
  override fun invoke(): PsiElement? {
    return PsiTreeUtil.skipWhitespacesBackward(documentationTarget)
  }
}
