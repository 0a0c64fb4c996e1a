/*
 * A stateless function object that builds an SwParameter by passing the PSI element unchanged to
 * the supplied factory's buildParameter.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwParameter

internal object SwElementProviderBaseCoordinatesToBuildersClosure48 : (SwElementsFactory, PsiElement) -> SwParameter {
  override fun invoke(
    buildersOwner: SwElementsFactory,
    sourcePsi: PsiElement,
  ): SwParameter = buildersOwner.buildParameter(sourcePsi)
}
