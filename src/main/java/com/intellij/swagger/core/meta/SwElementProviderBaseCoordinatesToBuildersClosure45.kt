/*
 * A stateless function object that builds an SwResponse by passing the PSI element unchanged to
 * the supplied factory's buildResponse.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwResponse

internal object SwElementProviderBaseCoordinatesToBuildersClosure45 : (SwElementsFactory, PsiElement) -> SwResponse {
  override fun invoke(
    buildersOwner: SwElementsFactory,
    sourcePsi: PsiElement,
  ): SwResponse = buildersOwner.buildResponse(sourcePsi)
}
