/*
 * Function object that returns the captured variable's name each time it is invoked.
 */
package com.intellij.php.llm

import com.jetbrains.php.lang.psi.elements.Variable

internal class PhpNameSuggestionContextProviderSuggestVariableNamesOriginalNameClosure(private val variable: Variable) : () -> String {
  override fun invoke(): String {
    return variable.name
  }
}
