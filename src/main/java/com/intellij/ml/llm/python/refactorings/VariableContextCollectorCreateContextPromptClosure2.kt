/*
 * Builds the rename context prompt for a Python target variable when called as a no-argument
 * function. It gathers the variable's assigned value and declaration context, then passes both to
 * VariableContextCollector.createContextPrompt.
 */
package com.intellij.ml.llm.python.refactorings

import com.intellij.ml.llm.core.tokenizer.Tokenizer
import com.intellij.psi.PsiElement
import com.jetbrains.python.psi.PyTargetExpression

internal class VariableContextCollectorCreateContextPromptClosure2(
  private val variable: PyTargetExpression, 
  private val newVariableName: String, 
  private val originalElement: PsiElement, 
  private val tokenizer: Tokenizer
) : Function0<String> {
  override fun invoke(): String {
    val assignedValue = variable.findAssignedValue()
    // A null declaration context becomes an empty string, so createContextPrompt always gets a
    // non-null String here.
    val declarationContext = VariableContextCollector.createContextForDeclaration(variable, newVariableName) ?: ""
    return VariableContextCollector.createContextPrompt(variable, newVariableName, originalElement, assignedValue, declarationContext, tokenizer);
  }
}
