/*
 * Returns a closure that reads the declaration's name when invoked, mapping null to empty.
 */
package com.intellij.ml.llm.cpp.refactoring

import com.intellij.psi.PsiNamedElement

internal fun CLionLLMNameSuggestionContextProviderSuggestClassOrNamespaceNamesOriginalNameClosure(declaration: PsiNamedElement): () -> String = {
    declaration.name ?: ""
}
