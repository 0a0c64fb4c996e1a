/*
 * Adapts SwElementsFactory.buildServer to a function value, yielding an Openapi3Server built from
 * the given PSI element with no extra processing.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Server

internal object SwElementProviderBaseCoordinatesToBuildersClosure52 : (SwElementsFactory, PsiElement) -> Openapi3Server {
  override fun invoke(
    buildersOwner: SwElementsFactory,
    sourcePsi: PsiElement,
  ): Openapi3Server = buildersOwner.buildServer(sourcePsi)
}
