/*
 * A function object that returns SwSyntheticContainer? from the given factory's
 * buildSyntheticContainer; it does not check or replace a null result, so callers must handle it.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwSyntheticContainer

internal object SwElementProviderBaseCoordinatesToBuildersClosure7 : (SwElementsFactory, PsiElement) -> SwSyntheticContainer? {
  override fun invoke(
    buildersOwner: SwElementsFactory,
    sourcePsi: PsiElement,
  ): SwSyntheticContainer? = buildersOwner.buildSyntheticContainer(sourcePsi)
}
