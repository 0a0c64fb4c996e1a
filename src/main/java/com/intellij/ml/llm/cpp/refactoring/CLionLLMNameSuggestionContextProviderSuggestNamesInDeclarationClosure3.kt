/*
 * Returns a closure choosing FIELD for a declarator that may be a struct member, otherwise falling
 * back to the ObjectType in the shared reference, which must hold a non-null value by the time the
 * closure runs.
 */
package com.intellij.ml.llm.cpp.refactoring

import com.intellij.ml.llm.core.refactoring.ObjectType
import com.intellij.psi.PsiNamedElement
import com.jetbrains.cidr.lang.psi.OCDeclarator
import java.util.concurrent.atomic.AtomicReference

internal fun CLionLLMNameSuggestionContextProviderSuggestNamesInDeclarationClosure3(
    declarator: PsiNamedElement,
    objectType: AtomicReference<ObjectType?>
): () -> ObjectType = {
    if (declarator is OCDeclarator && declarator.isPossibleStructMember())
        ObjectType.FIELD
    else objectType.get()!!
}
