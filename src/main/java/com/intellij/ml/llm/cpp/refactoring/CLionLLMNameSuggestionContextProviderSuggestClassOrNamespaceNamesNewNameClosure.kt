/*
 * Returns a closure that yields "X" if the declaration has a name, else an empty string.
 */
package com.intellij.ml.llm.cpp.refactoring

import com.intellij.psi.PsiNamedElement

internal fun CLionLLMNameSuggestionContextProviderSuggestClassOrNamespaceNamesNewNameClosure(
    declaration: PsiNamedElement
): () -> String = {
    if (declaration.name != null) "X" else ""
}
