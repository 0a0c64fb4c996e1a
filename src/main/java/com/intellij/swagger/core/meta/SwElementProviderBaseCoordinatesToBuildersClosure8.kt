/*
 * Forwards the PSI element to buildSyntheticContainer and returns whatever it yields, including
 * null, so any caller must treat a missing container as a possible result.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwSyntheticContainer

internal object SwElementProviderBaseCoordinatesToBuildersClosure8 : (SwElementsFactory, PsiElement) -> SwSyntheticContainer? {
  override fun invoke(
    buildersOwner: SwElementsFactory,
    sourcePsi: PsiElement,
  ): SwSyntheticContainer? = buildersOwner.buildSyntheticContainer(sourcePsi)
}
