/*
 * Does the same backward whitespace skip, starting from the parent of a destructuring; that lazy
 * parent is computed only when invoked, and a null parent gives null.
 */
package com.intellij.ml.llm.javascript

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil

internal class LLMJavaScriptDocumentationSupportFindDocFallbackClosure3(private val parentOfDestructuring: Lazy<PsiElement?>) : () -> PsiElement? {
  override fun invoke(): PsiElement? {
    return parentOfDestructuring.value
      ?.let(PsiTreeUtil::skipWhitespacesBackward)
  }
}
