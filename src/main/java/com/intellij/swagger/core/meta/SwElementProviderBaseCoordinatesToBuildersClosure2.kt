/*
 * Singleton function object that maps a factory and a PSI element to a nullable synthetic
 * container through buildSyntheticContainer, adding no logic.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwSyntheticContainer

internal object SwElementProviderBaseCoordinatesToBuildersClosure2
  : (SwElementsFactory, PsiElement) -> (SwSyntheticContainer?) {
  override fun invoke(p1: SwElementsFactory, p2: PsiElement): SwSyntheticContainer? = p1.buildSyntheticContainer(p2)
}
