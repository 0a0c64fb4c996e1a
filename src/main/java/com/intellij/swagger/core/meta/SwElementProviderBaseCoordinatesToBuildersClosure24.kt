/*
 * Stateless function object that exposes the factory's buildInfo as a value and returns a non-null
 * SwInfo.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwInfo

internal object SwElementProviderBaseCoordinatesToBuildersClosure24
  : (SwElementsFactory, PsiElement) -> (SwInfo) {
  override fun invoke(p1: SwElementsFactory, p2: PsiElement): SwInfo = p1.buildInfo(p2)
}
