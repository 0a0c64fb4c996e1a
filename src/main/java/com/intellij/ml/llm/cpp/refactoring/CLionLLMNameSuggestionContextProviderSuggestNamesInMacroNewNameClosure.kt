/*
 * Returns a closure yielding "arg" for a named macro parameter, "MACRO" for any other named
 * declaration, and empty text when the name is null.
 */
package com.intellij.ml.llm.cpp.refactoring

import com.intellij.psi.PsiNamedElement
import com.jetbrains.cidr.lang.psi.impl.OCMacroParameterImpl

internal fun CLionLLMNameSuggestionContextProviderSuggestNamesInMacroNewNameClosure(declaration: PsiNamedElement): () -> String = {
    if (declaration.name != null)
        if (declaration is OCMacroParameterImpl) "arg" else "MACRO"
    else ""
}
