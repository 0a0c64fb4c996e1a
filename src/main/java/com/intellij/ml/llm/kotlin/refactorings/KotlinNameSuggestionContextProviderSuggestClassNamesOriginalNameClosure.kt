/*
 * Supplies a class's declared name, using an empty string when the name is null.
 */
package com.intellij.ml.llm.kotlin.refactorings

import org.jetbrains.kotlin.psi.KtClass

internal class KotlinNameSuggestionContextProviderSuggestClassNamesOriginalNameClosure(private val clazz: KtClass) : () -> String {
  override fun invoke(): String {
    return clazz.name ?: ""
  }
}
