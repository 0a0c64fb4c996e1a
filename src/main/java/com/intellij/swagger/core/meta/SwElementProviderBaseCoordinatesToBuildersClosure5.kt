/*
 * Wraps buildSyntheticContainer on the given factory as a function value; a null from the factory
 * passes straight through, so callers must check for it.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwSyntheticContainer

internal object SwElementProviderBaseCoordinatesToBuildersClosure5 : (SwElementsFactory, PsiElement) -> SwSyntheticContainer? {
  override fun invoke(
    buildersOwner: SwElementsFactory,
    sourcePsi: PsiElement,
  ): SwSyntheticContainer? = buildersOwner.buildSyntheticContainer(sourcePsi)
}
