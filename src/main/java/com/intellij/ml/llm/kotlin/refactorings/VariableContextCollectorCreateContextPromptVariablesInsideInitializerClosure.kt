/*
 * Defers looking up the variables used by the given variable, delegating to
 * VariableContextCollector.findUsedVariables on each invocation.
 */
package com.intellij.ml.llm.kotlin.refactorings

import org.jetbrains.kotlin.psi.KtValVarKeywordOwner

internal class VariableContextCollectorCreateContextPromptVariablesInsideInitializerClosure(
  private val variable: KtValVarKeywordOwner,
) : () -> List<KtValVarKeywordOwner> {
  override fun invoke(): List<KtValVarKeywordOwner> {
    return VariableContextCollector.findUsedVariables(variable)
  }
}
