/*
 * Builds, only when invoked, the prompt text for renaming a field variable to newVariableName.
 * Enum fields get their own enum prompt. Other fields pass their initializer and a declaration
 * context to createContextPrompt.
 */
package com.intellij.ml.llm.javascript.refactorings

import com.intellij.lang.javascript.psi.JSFieldVariable
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField
import com.intellij.psi.PsiElement

internal class JSVariableContextCollectorCreateContextPromptClosure2(
  private val variable: JSFieldVariable,
  private val newVariableName: String,
  private val originalElement: PsiElement?
) :
  () -> String {
  override fun invoke(): String {
    // Enum members take this early return, so the initializer and declaration context are never
    // computed for them.
    if (variable is TypeScriptEnumField) {
      return JSVariableContextCollector.createEnumFieldContextPrompt(variable, newVariableName)
    }
    val assignedValue = variable.initializer
    val declarationContext = JSVariableContextCollector.createContextForDeclaration(variable, newVariableName)
    return JSVariableContextCollector.createContextPrompt(
      variable,
      newVariableName,
      originalElement,
      assignedValue,
      declarationContext)
  }
}
