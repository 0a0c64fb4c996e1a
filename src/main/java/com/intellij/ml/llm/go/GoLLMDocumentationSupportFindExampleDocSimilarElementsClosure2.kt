/*
 * Returns the nearest GoVarSpec strictly enclosing a var definition, or null if there is none; a
 * null definition throws.
 */
package com.intellij.ml.llm.go

import com.goide.psi.GoVarDefinition
import com.goide.psi.GoVarSpec
import com.intellij.psi.util.PsiTreeUtil

internal object GoLLMDocumentationSupportFindExampleDocSimilarElementsClosure2 : (GoVarDefinition?) -> GoVarSpec? {
  override fun invoke(def: GoVarDefinition?): GoVarSpec? =
    PsiTreeUtil.getParentOfType(def!!, GoVarSpec::class.java, true)
}
