/*
 * Delegates to buildSyntheticContainer on the supplied factory; because the return type is
 * nullable, a null from the factory is returned as is, and callers must allow for it.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwSyntheticContainer

internal object SwElementProviderBaseCoordinatesToBuildersClosure6 : (SwElementsFactory, PsiElement) -> SwSyntheticContainer? {
  override fun invoke(
    buildersOwner: SwElementsFactory,
    sourcePsi: PsiElement,
  ): SwSyntheticContainer? = buildersOwner.buildSyntheticContainer(sourcePsi)
}
