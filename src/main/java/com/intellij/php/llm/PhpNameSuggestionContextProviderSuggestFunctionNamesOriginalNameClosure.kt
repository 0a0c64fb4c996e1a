/*
 * Function object that returns the captured function's name each time it is invoked.
 */
package com.intellij.php.llm

import com.jetbrains.php.lang.psi.elements.Function

internal class PhpNameSuggestionContextProviderSuggestFunctionNamesOriginalNameClosure(private val function: Function) : () -> String {
  override fun invoke(): String {
    return function.name
  }
}
