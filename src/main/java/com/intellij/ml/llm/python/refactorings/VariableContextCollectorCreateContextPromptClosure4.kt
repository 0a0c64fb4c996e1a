/*
 * Builds the rename context prompt for a Python named parameter. The parameter's default value
 * stands in for an assigned value.
 */
package com.intellij.ml.llm.python.refactorings

import com.intellij.ml.llm.core.tokenizer.Tokenizer
import com.intellij.psi.PsiElement
import com.jetbrains.python.psi.PyNamedParameter

internal class VariableContextCollectorCreateContextPromptClosure4(
  private val parameter: PyNamedParameter,
  private val newVariableName: String,
  private val originalElement: PsiElement,
  private val tokenizer: Tokenizer
) : Function0<String> {
  override fun invoke(): String {
    // This is null when the parameter has no default.
    val assignedValue = parameter.defaultValue
    // Unlike the variable case, no empty-string fallback is applied to this result.
    val declarationContext = VariableContextCollector.createContextForDeclarationParameter(parameter, newVariableName)
    return VariableContextCollector.createContextPrompt(parameter, newVariableName, originalElement, assignedValue, declarationContext, tokenizer);
  }
}
