package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwUrl

// hand wired version of fn-ref macro: make a reference to the "buildUrl" fn on the SwElementsFactory
internal object SwElementProviderBaseCoordinatesToBuildersClosure38 : Function2<SwElementsFactory, PsiElement, SwUrl?> {
  /**
   * Wraps URL building as a function value; the nullable result reaches callers as is.
   */
  override fun invoke(p1: SwElementsFactory, p2: PsiElement): SwUrl? =
    p1.buildUrl(p2)
}
