/*
 * Returns a closure choosing context for a template type parameter: the enclosing declaration's
 * text if shorter than CONTEXT_THRESHOLD, else the enclosing template parameter list's text if
 * shorter, else empty text.
 */
package com.intellij.ml.llm.cpp.refactoring

import com.intellij.psi.PsiElement
import com.intellij.psi.util.findParentOfType
import com.jetbrains.cidr.lang.psi.OCDeclaration
import com.jetbrains.cidr.lang.psi.OCTemplateParameterList
import com.jetbrains.cidr.lang.psi.OCTypeParameterDeclaration

internal fun CLionLLMNameSuggestionContextProviderSuggestTemplateParameterNamesContextTextClosure(
    declaration: OCTypeParameterDeclaration
): () -> String = {
    val parentDeclaration: PsiElement? =
        declaration.findParentOfType<OCDeclaration>()
    val fullText = parentDeclaration?.text

    if (fullText != null && fullText.length < CLionLLMNameSuggestionContextProvider.CONTEXT_THRESHOLD) fullText
    else {
        // Reached when no enclosing declaration exists or its text is too long.
        val parentList: PsiElement? =
            declaration.findParentOfType<OCTemplateParameterList>()
        val parentListText: String = (parentList as? OCTemplateParameterList)
            ?.text
            ?: ""

        // A missing list yields empty text either way.
        if (parentListText.length < CLionLLMNameSuggestionContextProvider.CONTEXT_THRESHOLD) parentListText
        else ""
    }
}
