/*
 * Adapts SwElementsFactory.buildObjectSchema to a two-argument function value: the source PSI
 * element goes straight to the factory, whose schema is returned.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwObjectSchema

internal object SwElementProviderBaseCoordinatesToBuildersClosure44 : (SwElementsFactory, PsiElement) -> SwObjectSchema {
  override fun invoke(
    buildersOwner: SwElementsFactory,
    sourcePsi: PsiElement,
  ): SwObjectSchema = buildersOwner.buildObjectSchema(sourcePsi)
}
