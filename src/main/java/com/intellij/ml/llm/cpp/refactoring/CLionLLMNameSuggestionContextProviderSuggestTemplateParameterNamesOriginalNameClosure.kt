/*
 * Returns a closure that reads the template parameter's name when invoked, mapping null to empty.
 */
package com.intellij.ml.llm.cpp.refactoring

import com.jetbrains.cidr.lang.psi.OCTypeParameterDeclaration

internal fun CLionLLMNameSuggestionContextProviderSuggestTemplateParameterNamesOriginalNameClosure(declaration: OCTypeParameterDeclaration): () -> String = {
    declaration.name ?: ""
}
