/*
 * Stateless function object that forwards the element to the factory's buildSyntheticContainer and
 * returns a null result as it is.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwSyntheticContainer

internal object SwElementProviderBaseCoordinatesToBuildersClosure17
  : (SwElementsFactory, PsiElement) -> (SwSyntheticContainer?) {
  override fun invoke(p1: SwElementsFactory, p2: PsiElement): SwSyntheticContainer? = p1.buildSyntheticContainer(p2)
}
