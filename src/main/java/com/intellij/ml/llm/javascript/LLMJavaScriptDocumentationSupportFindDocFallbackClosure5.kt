/*
 * Runs an element supplier and returns its result, possibly null, so fallback suppliers can be
 * evaluated through a plain function value.
 */
package com.intellij.ml.llm.javascript

import com.intellij.psi.PsiElement

internal object LLMJavaScriptDocumentationSupportFindDocFallbackClosure5 : (() -> PsiElement?) -> PsiElement? {
  override fun invoke(it: () -> PsiElement?): PsiElement? {
    return it()
  }
}
