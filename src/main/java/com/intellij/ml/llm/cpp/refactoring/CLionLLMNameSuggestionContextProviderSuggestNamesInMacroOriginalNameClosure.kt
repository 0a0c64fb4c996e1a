/*
 * Returns a closure reading the declaration's name at call time, null becoming empty.
 */
package com.intellij.ml.llm.cpp.refactoring

import com.intellij.psi.PsiNamedElement

internal fun CLionLLMNameSuggestionContextProviderSuggestNamesInMacroOriginalNameClosure(declaration: PsiNamedElement): () -> String =
     { declaration.name ?: "" }
