/*
 * Returns a closure yielding the declarator's parent element, read when invoked rather than at
 * creation.
 */
package com.intellij.ml.llm.cpp.refactoring

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement

internal fun CLionLLMNameSuggestionContextProviderSuggestNamesInDeclarationDeclaratorParentClosure(declarator: PsiNamedElement): () -> PsiElement? = { declarator.parent }
