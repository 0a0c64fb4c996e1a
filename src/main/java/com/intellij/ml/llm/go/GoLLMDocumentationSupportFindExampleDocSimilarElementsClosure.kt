/*
 * Returns the nearest GoConstSpec strictly enclosing a const definition, or null if there is none;
 * a null definition throws.
 */
package com.intellij.ml.llm.go

import com.goide.psi.GoConstDefinition
import com.goide.psi.GoConstSpec
import com.intellij.psi.util.PsiTreeUtil

internal object GoLLMDocumentationSupportFindExampleDocSimilarElementsClosure : (GoConstDefinition?) -> GoConstSpec? {
  override fun invoke(def: GoConstDefinition?): GoConstSpec? =
    PsiTreeUtil.getParentOfType(def!!, GoConstSpec::class.java, true)
}
