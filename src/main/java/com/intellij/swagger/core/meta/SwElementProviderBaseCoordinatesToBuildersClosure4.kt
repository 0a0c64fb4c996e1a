package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwSyntheticContainer

// hand wired version of fn-ref macro: make a reference to the "buildSyntheticContainer" fn on the SwElementsFactory
internal object SwElementProviderBaseCoordinatesToBuildersClosure4 :
  Function2<SwElementsFactory, PsiElement, SwSyntheticContainer?> {
  /**
   * Same forwarding as the other synthetic-container reference; returns null whenever the factory
   * declines to build a container.
   */
  override fun invoke(p1: SwElementsFactory, p2: PsiElement): SwSyntheticContainer? =
    p1.buildSyntheticContainer(p2)
}
