/*
 * Renders the usages grouped under one function as a context string, replacing originalName with
 * newVariableName.
 */
package com.intellij.ml.llm.kotlin.refactorings

import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.psi.KtFunction

internal class VariableContextCollectorCreateContextPromptContainingFunctionUsagesClosure1x1(
  private val groupedUsages: Map<KtFunction?, List<PsiElement>>,
  private val function: KtFunction?,
  private val originalName: String,
  private val newVariableName: String,
) : () -> String? {
  override fun invoke(): String? {
    // If the function has no entry in the map, the result is null and createContextString is not
    // called.
    return groupedUsages[function]?.let {
      VariableContextCollector.createContextString(it, originalName, newVariableName)
    }
  }
}
