package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwAuthority

// hand wired version of fn-ref macro: make a reference to the "buildAuthority" fn on the SwElementsFactory
internal object SwElementProviderBaseCoordinatesToBuildersClosure40 : Function2<SwElementsFactory, PsiElement, SwAuthority> {
  /**
   * The return type is non-null, so the factory must produce an authority for each element.
   */
  override fun invoke(p1: SwElementsFactory, p2: PsiElement): SwAuthority =
    p1.buildAuthority(p2)
}
