/*
 * Returns a closure classifying declaratorParent, which must be an OCFunctionDefinition when
 * invoked, as METHOD if it may be a struct member, else FUNCTION.
 */
package com.intellij.ml.llm.cpp.refactoring

import com.intellij.ml.llm.core.refactoring.ObjectType
import com.intellij.psi.PsiElement
import com.jetbrains.cidr.lang.psi.OCFunctionDefinition

internal fun CLionLLMNameSuggestionContextProviderSuggestNamesInDeclarationClosure2(
    declaratorParent: PsiElement
): () -> ObjectType = {
    if ((declaratorParent as OCFunctionDefinition).isPossibleStructMember()) ObjectType.METHOD
    else ObjectType.FUNCTION
}
