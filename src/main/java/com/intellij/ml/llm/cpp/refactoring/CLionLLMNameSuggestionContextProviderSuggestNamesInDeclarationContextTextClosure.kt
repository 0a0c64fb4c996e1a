/*
 * Returns a closure building context for a declarator: the enclosing class, function or namespace
 * text when shorter than CONTEXT_THRESHOLD, else the declarator parent's text, with whole-word
 * matches of the name replaced by newName.
 */
package com.intellij.ml.llm.cpp.refactoring

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import kotlin.text.Regex

internal fun CLionLLMNameSuggestionContextProviderSuggestNamesInDeclarationContextTextClosure(
    declarator: PsiNamedElement,
    provider: CLionLLMNameSuggestionContextProvider,
    declaratorParent: PsiElement?,
    newName: String
): () -> String = {
    val declaratorName = declarator.name
    if (declaratorName == null) ""
    else {
        val classFunctionOrNamespaceParent = provider.findClassFunctionOrNamespaceParent(declaratorParent)
        // The length limit is strict, so text exactly CONTEXT_THRESHOLD characters long falls
        // through to the parent's text.
        if (classFunctionOrNamespaceParent != null && classFunctionOrNamespaceParent.text.length < CLionLLMNameSuggestionContextProvider.CONTEXT_THRESHOLD) {
            val text = classFunctionOrNamespaceParent.text
            Regex("\\b" + declaratorName + "\\b").replace(text, newName)
        }
        else {
            val text = declaratorParent?.text
            // Yields empty text when declaratorParent is null.
            text?.let { Regex("\\b" + declaratorName + "\\b").replace(it, newName) } ?: ""
        }
    }
}
