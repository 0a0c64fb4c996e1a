package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwDefinition

// hand wired version of fn-ref macro: make a reference to the "buildDefinition" fn on the SwElementsFactory
internal object SwElementProviderBaseCoordinatesToBuildersClosure43 : Function2<SwElementsFactory, PsiElement, SwDefinition?> {
  /**
   * A null result means the factory built no definition for this element; it is returned
   * unchanged.
   */
  override fun invoke(p1: SwElementsFactory, p2: PsiElement): SwDefinition? =
    p1.buildDefinition(p2)
}
