/*
 * Runs the given declaration text through addVarIfNeeded for the variable.
 */
package com.intellij.ml.llm.kotlin.refactorings

import org.jetbrains.kotlin.psi.KtValVarKeywordOwner

internal class VariableContextCollectorCreateContextPromptDeclarationsForDependencyVariablesClosure3x1(
  private val text: String?,
  private val variable: KtValVarKeywordOwner
) : () -> String {
  override fun invoke(): String {
    // text must be non-null, since !! throws a NullPointerException otherwise.
    return VariableContextCollector.addVarIfNeeded(text!!, variable)
  }
}
