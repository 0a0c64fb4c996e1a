/*
 * Forwards a PSI element to SwElementsFactory.buildResponse and returns its SwResponse; the object
 * holds no state, so each call depends only on its arguments.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwResponse

internal object SwElementProviderBaseCoordinatesToBuildersClosure46 : (SwElementsFactory, PsiElement) -> SwResponse {
  override fun invoke(
    buildersOwner: SwElementsFactory,
    sourcePsi: PsiElement,
  ): SwResponse = buildersOwner.buildResponse(sourcePsi)
}
