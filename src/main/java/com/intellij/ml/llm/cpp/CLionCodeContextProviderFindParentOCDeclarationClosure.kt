/*
 * A stateless predicate that is true for any OCDeclaration subtype and false otherwise.
 */
package com.intellij.ml.llm.cpp

import com.intellij.psi.PsiElement
import com.jetbrains.cidr.lang.psi.OCDeclaration

internal object CLionCodeContextProviderFindParentOCDeclarationClosure : (PsiElement) -> Boolean {
  override fun invoke(parentElement: PsiElement): Boolean = parentElement is OCDeclaration
}
