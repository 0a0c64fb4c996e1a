/*
 * Stateless function object that wraps the factory's buildLicense and returns a non-null SwLicense
 * for the given element.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwLicense

internal object SwElementProviderBaseCoordinatesToBuildersClosure26
  : (SwElementsFactory, PsiElement) -> (SwLicense) {
  override fun invoke(p1: SwElementsFactory, p2: PsiElement): SwLicense = p1.buildLicense(p2)
}
