/*
 * Predicate for PSI elements that open a JavaScript scope; an element without an AST node is
 * rejected before the scope check runs.
 */
package com.intellij.ml.llm.javascript

import com.intellij.lang.javascript.psi.util.JSTreeUtil
import com.intellij.psi.PsiElement

internal object LLMJavaScriptDocumentationSupportFindCommonParentClosure : (PsiElement) -> Boolean {
  override fun invoke(
    it: PsiElement,
  ): Boolean {
    return it.node != null && JSTreeUtil.definesScope(it.node)
  }
}
