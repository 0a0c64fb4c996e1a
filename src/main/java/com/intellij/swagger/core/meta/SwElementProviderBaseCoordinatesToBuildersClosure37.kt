package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwUrl

// hand wired version of fn-ref macro: make a reference to the "buildUrl" fn on the SwElementsFactory
internal object SwElementProviderBaseCoordinatesToBuildersClosure37 : Function2<SwElementsFactory, PsiElement, SwUrl?> {
  /**
   * Forwards to the URL builder; a null result means no URL was built.
   */
  override fun invoke(p1: SwElementsFactory, p2: PsiElement): SwUrl? =
    p1.buildUrl(p2)
}
