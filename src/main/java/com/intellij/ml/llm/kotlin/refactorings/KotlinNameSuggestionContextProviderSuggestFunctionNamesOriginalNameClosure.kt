/*
 * Supplies a function's declared name, or an empty string when it is null, as for anonymous
 * functions.
 */
package com.intellij.ml.llm.kotlin.refactorings

import org.jetbrains.kotlin.psi.KtFunction

internal class KotlinNameSuggestionContextProviderSuggestFunctionNamesOriginalNameClosure(private val function: KtFunction) : () -> String {
  override fun invoke(): String {
    return function.name ?: ""
  }
}
