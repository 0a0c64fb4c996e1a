/*
 * Function object that returns the captured class's name each time it is invoked.
 */
package com.intellij.php.llm

import com.jetbrains.php.lang.psi.elements.PhpClass

internal class PhpNameSuggestionContextProviderSuggestClassNamesOriginalNameClosure(private val clazz: PhpClass) : () -> String {
  override fun invoke(): String {
    return clazz.name
  }
}
