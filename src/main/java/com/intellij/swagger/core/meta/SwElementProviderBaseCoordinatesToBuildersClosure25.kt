/*
 * Singleton that hands the PSI element to the factory's buildContact and returns the resulting
 * non-null SwContact.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwContact

internal object SwElementProviderBaseCoordinatesToBuildersClosure25
  : (SwElementsFactory, PsiElement) -> (SwContact) {
  override fun invoke(p1: SwElementsFactory, p2: PsiElement): SwContact = p1.buildContact(p2)
}
