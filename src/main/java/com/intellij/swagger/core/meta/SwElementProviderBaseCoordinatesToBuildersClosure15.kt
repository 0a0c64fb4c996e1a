/*
 * Singleton function object that passes a PSI element to the given factory's
 * buildSyntheticContainer and returns its possibly null container unchanged.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwSyntheticContainer

internal object SwElementProviderBaseCoordinatesToBuildersClosure15 : (SwElementsFactory, PsiElement) -> (SwSyntheticContainer?) {
  override fun invoke(p1: SwElementsFactory, p2: PsiElement): SwSyntheticContainer? = p1.buildSyntheticContainer(p2)
}
