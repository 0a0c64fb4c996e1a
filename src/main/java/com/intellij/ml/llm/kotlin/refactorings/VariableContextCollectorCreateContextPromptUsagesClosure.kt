/*
 * Collects the distinct context elements around the variable's references, skipping references for
 * which getContextForReference returns null.
 */
package com.intellij.ml.llm.kotlin.refactorings

import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.psi.KtValVarKeywordOwner

internal class VariableContextCollectorCreateContextPromptUsagesClosure(
  private val variable: KtValVarKeywordOwner
) : () -> List<PsiElement> {
  override fun invoke(): List<PsiElement> {
    return VariableContextCollector
      .findVariableReferences(variable)
      .mapNotNull(VariableContextCollector::getContextForReference)
      .distinct()
  }
}
