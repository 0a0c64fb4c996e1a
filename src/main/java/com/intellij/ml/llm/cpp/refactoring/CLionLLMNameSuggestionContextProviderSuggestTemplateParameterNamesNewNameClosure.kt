/*
 * Returns a closure yielding "X" when the template parameter has a name, else empty text.
 */
package com.intellij.ml.llm.cpp.refactoring

import com.jetbrains.cidr.lang.psi.OCTypeParameterDeclaration

internal fun CLionLLMNameSuggestionContextProviderSuggestTemplateParameterNamesNewNameClosure(
    declaration: OCTypeParameterDeclaration
): () -> String = {
    if (declaration.name != null) "X"
    else ""
}
