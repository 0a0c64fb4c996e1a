/*
 * Turns a factory and a PSI element into an SwObjectSchema by delegating to buildObjectSchema; no
 * state is kept between calls.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwObjectSchema

internal object SwElementProviderBaseCoordinatesToBuildersClosure51 : (SwElementsFactory, PsiElement) -> SwObjectSchema {
  override fun invoke(
    buildersOwner: SwElementsFactory,
    sourcePsi: PsiElement,
  ): SwObjectSchema = buildersOwner.buildObjectSchema(sourcePsi)
}
