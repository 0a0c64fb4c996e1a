/*
 * Finds the nearest Kotlin function enclosing the variable, or null for a top-level property. For
 * a parameter this is its declaring function.
 */
package com.intellij.ml.llm.kotlin.refactorings

import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.kotlin.psi.KtFunction
import org.jetbrains.kotlin.psi.KtValVarKeywordOwner

internal class VariableContextCollectorCreateContextPromptContainingFunctionClosure(
  private val variable: KtValVarKeywordOwner,
) : () -> KtFunction? {
  override fun invoke(): KtFunction? {
    return PsiTreeUtil.getParentOfType(
      variable,
      KtFunction::class.java
    )
  }
}
