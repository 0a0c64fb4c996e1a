/*
 * Singleton that calls buildSyntheticContainer on its first argument with the second, so callers
 * can hold this builder as a function value.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwSyntheticContainer

internal object SwElementProviderBaseCoordinatesToBuildersClosure18
  : (SwElementsFactory, PsiElement) -> (SwSyntheticContainer?) {
  override fun invoke(p1: SwElementsFactory, p2: PsiElement): SwSyntheticContainer? = p1.buildSyntheticContainer(p2)
}
