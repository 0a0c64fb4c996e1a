/*
 * Stateless singleton that adapts buildSyntheticContainer to a two-argument function type, taking
 * the factory first and the PSI element second.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwSyntheticContainer

internal object SwElementProviderBaseCoordinatesToBuildersClosure16
  : (SwElementsFactory, PsiElement) -> (SwSyntheticContainer?) {
  override fun invoke(p1: SwElementsFactory, p2: PsiElement): SwSyntheticContainer? = p1.buildSyntheticContainer(p2)
}
