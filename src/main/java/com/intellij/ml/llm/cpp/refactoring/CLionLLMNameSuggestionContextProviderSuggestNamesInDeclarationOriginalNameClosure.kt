/*
 * Returns a closure that reads the declarator's name when invoked, using empty text for null.
 */
package com.intellij.ml.llm.cpp.refactoring

import com.intellij.psi.PsiNamedElement

internal fun CLionLLMNameSuggestionContextProviderSuggestNamesInDeclarationOriginalNameClosure(
    declarator: PsiNamedElement
): () -> String = { declarator.name ?: "" }
