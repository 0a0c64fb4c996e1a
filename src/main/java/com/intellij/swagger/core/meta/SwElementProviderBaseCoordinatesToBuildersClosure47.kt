/*
 * Maps a factory and a PSI element to an SwResponse, doing nothing beyond calling buildResponse on
 * that factory with the element.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwResponse

internal object SwElementProviderBaseCoordinatesToBuildersClosure47 : (SwElementsFactory, PsiElement) -> SwResponse {
  override fun invoke(
    buildersOwner: SwElementsFactory,
    sourcePsi: PsiElement,
  ): SwResponse = buildersOwner.buildResponse(sourcePsi)
}
