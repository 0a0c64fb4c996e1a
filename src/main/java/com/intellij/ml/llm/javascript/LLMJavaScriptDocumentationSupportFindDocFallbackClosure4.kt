/*
 * Returns the first non-whitespace child of a lazily computed parent, computing the parent only
 * when invoked, and returns null when the parent or its children are missing.
 */
package com.intellij.ml.llm.javascript

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiTreeUtil

internal class LLMJavaScriptDocumentationSupportFindDocFallbackClosure4(private val parentOfDestructuring: Lazy<PsiElement?>) : () -> PsiElement? {
  override fun invoke(): PsiElement? {
    // First non-whitespace child of the destructuring parent
    return parentOfDestructuring.value
      ?.firstChild
      ?.let {
        // A leading whitespace child is skipped forward to the next sibling, which is null if only
        // whitespace follows.
        if (it is PsiWhiteSpace) PsiTreeUtil.skipWhitespacesForward(it)
        else it
      }
  }
}
