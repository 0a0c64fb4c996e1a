/*
 * Returns a deferred producer of the declaration's scoped text with the original name swapped for
 * newName, or empty text when originalName is empty.
 */
package com.intellij.ml.llm.cpp.refactoring

import com.intellij.psi.PsiNamedElement
import kotlin.text.Regex

internal fun CLionLLMNameSuggestionContextProviderSuggestClassOrNamespaceNamesContextTextClosure(
    originalName: String,
    provider: CLionLLMNameSuggestionContextProvider,
    declaration: PsiNamedElement,
    newName: String
): () -> String = {
    if (originalName.isNotEmpty()) {
        // The text is fetched only when the closure runs.
        val text = provider.declarationWithScopeText(declaration)
        // whole-word replacement of the original name
        Regex("\\b" + originalName + "\\b").replace(text, newName)
    }
    else ""
}
