/*
 * Returns a closure giving context text: for a macro parameter, the text two levels up its parent
 * chain, or null if either parent is missing, otherwise the declaration's own text.
 */
package com.intellij.ml.llm.cpp.refactoring

import com.intellij.psi.PsiNamedElement
import com.jetbrains.cidr.lang.psi.impl.OCMacroParameterImpl

internal fun CLionLLMNameSuggestionContextProviderSuggestNamesInMacroContextTextClosure(declaration: PsiNamedElement): () -> String? = {
    if (declaration is OCMacroParameterImpl) declaration.parent?.parent?.text
    else declaration.text
}
