/*
 * Builds one context string per function whose usages fall outside the variable's containing
 * function, renaming each from the original name to newVariableName.
 */
package com.intellij.ml.llm.kotlin.refactorings

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import org.jetbrains.kotlin.psi.KtFunction
import org.jetbrains.kotlin.psi.KtValVarKeywordOwner

internal class VariableContextCollectorCreateContextPromptUsageContextClosure(
  private val variable: KtValVarKeywordOwner,
  private val groupedUsages: Map<KtFunction?, List<PsiElement>>,
  private val containingFunction: KtFunction?,
  private val newVariableName: String
) : () -> List<String> {
  override fun invoke(): List<String> {
    val originalName = (variable as? PsiNamedElement)?.name ?: ""

    return groupedUsages
      .filter { it.key != containingFunction }
      .map { (function, contexts) ->
        VariableContextCollector.createContextString(function, contexts, originalName, newVariableName)
      }
  }
}
