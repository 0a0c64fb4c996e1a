package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwMediaType

// hand wired version of fn-ref macro: make a reference to the "buildMediaType" fn on the SwElementsFactory
internal object SwElementProviderBaseCoordinatesToBuildersClosure41 : Function2<SwElementsFactory, PsiElement, SwMediaType> {
  /**
   * The media type result is non-null here, unlike the nullable builders above.
   */
  override fun invoke(p1: SwElementsFactory, p2: PsiElement): SwMediaType =
    p1.buildMediaType(p2)
}
