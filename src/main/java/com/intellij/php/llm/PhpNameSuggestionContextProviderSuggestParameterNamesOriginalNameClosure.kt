/*
 * Function object that returns the captured parameter's name each time it is invoked.
 */
package com.intellij.php.llm

import com.jetbrains.php.lang.psi.elements.Parameter

internal class PhpNameSuggestionContextProviderSuggestParameterNamesOriginalNameClosure(private val parameter: Parameter) : () -> String {
  override fun invoke(): String {
    return parameter.name
  }
}
