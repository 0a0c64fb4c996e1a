/*
 * A stateless function object that builds an SwProperty by passing the PSI element unchanged to
 * the supplied factory's buildProperty.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwProperty

internal object SwElementProviderBaseCoordinatesToBuildersClosure50 : (SwElementsFactory, PsiElement) -> SwProperty {
  override fun invoke(
    buildersOwner: SwElementsFactory,
    sourcePsi: PsiElement,
  ): SwProperty = buildersOwner.buildProperty(sourcePsi)
}
