/*
 * A stateless function object that builds an SwContentType by passing the PSI element unchanged to
 * the supplied factory's buildContentType.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwContentType

internal object SwElementProviderBaseCoordinatesToBuildersClosure53 : (SwElementsFactory, PsiElement) -> SwContentType {
  override fun invoke(
    buildersOwner: SwElementsFactory,
    sourcePsi: PsiElement,
  ): SwContentType = buildersOwner.buildContentType(sourcePsi)
}
