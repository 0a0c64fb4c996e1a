/*
 * Forwards a PSI element to SwElementsFactory.buildParameter and returns its SwParameter; the
 * object keeps no state between calls.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwParameter

internal object SwElementProviderBaseCoordinatesToBuildersClosure49 : (SwElementsFactory, PsiElement) -> SwParameter {
  override fun invoke(
    buildersOwner: SwElementsFactory,
    sourcePsi: PsiElement,
  ): SwParameter = buildersOwner.buildParameter(sourcePsi)
}
