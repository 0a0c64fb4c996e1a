/*
 * Function object that returns the captured PhpDocVariable's name each time it is invoked.
 */
package com.intellij.php.llm

import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocVariable

internal class PhpNameSuggestionContextProviderSuggestPhpDocVariableNamesOriginalNameClosure(private val variable: PhpDocVariable) : () -> String {
  override fun invoke(): String {
    return variable.name
  }
}
