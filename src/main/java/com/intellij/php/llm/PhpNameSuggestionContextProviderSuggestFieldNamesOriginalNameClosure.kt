/*
 * Function object that returns the captured field's name each time it is invoked.
 */
package com.intellij.php.llm

import com.jetbrains.php.lang.psi.elements.Field

internal class PhpNameSuggestionContextProviderSuggestFieldNamesOriginalNameClosure(private val field: Field) : () -> String {
  override fun invoke(): String {
    return field.name
  }
}
