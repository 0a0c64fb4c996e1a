/*
 * Adapts SwElementsFactory.buildVariable to a function value: the PSI element is forwarded as is,
 * and the factory's Openapi3Variable is returned without further handling.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Variable

internal object SwElementProviderBaseCoordinatesToBuildersClosure54 : (SwElementsFactory, PsiElement) -> Openapi3Variable {
  override fun invoke(
    buildersOwner: SwElementsFactory,
    sourcePsi: PsiElement,
  ): Openapi3Variable = buildersOwner.buildVariable(sourcePsi)
}
