/*
 * Function object that returns the captured method's name each time it is invoked.
 */
package com.intellij.php.llm

import com.jetbrains.php.lang.psi.elements.Method

internal class PhpNameSuggestionContextProviderSuggestMethodNamesOriginalNameClosure(private val method: Method) : () -> String {
  override fun invoke(): String {
    return method.name
  }
}
