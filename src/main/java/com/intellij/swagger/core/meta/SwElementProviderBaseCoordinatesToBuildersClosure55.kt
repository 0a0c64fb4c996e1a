/*
 * Maps a factory and a PSI element to an Openapi3Variable by calling buildVariable on that
 * factory; the object itself holds no state.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Variable

internal object SwElementProviderBaseCoordinatesToBuildersClosure55 : (SwElementsFactory, PsiElement) -> Openapi3Variable {
  override fun invoke(
    buildersOwner: SwElementsFactory,
    sourcePsi: PsiElement,
  ): Openapi3Variable = buildersOwner.buildVariable(sourcePsi)
}
