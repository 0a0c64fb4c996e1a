package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwSyntheticContainer

// hand wired version of fn-ref macro: make a reference to the "buildSyntheticContainer" fn on the SwElementsFactory
internal object SwElementProviderBaseCoordinatesToBuildersClosure3 :
  Function2<SwElementsFactory, PsiElement, SwSyntheticContainer?> {
  /**
   * Null passes through unchanged when the factory builds no synthetic container for this element,
   * so callers must handle a missing result.
   */
  override fun invoke(p1: SwElementsFactory, p2: PsiElement): SwSyntheticContainer? =
    p1.buildSyntheticContainer(p2)
}
