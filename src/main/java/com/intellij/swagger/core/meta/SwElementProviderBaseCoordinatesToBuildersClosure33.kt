package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwHttpOperation

// hand wired version of fn-ref macro: make a reference to the "buildHttpOperation" fn on the SwElementsFactory
internal object SwElementProviderBaseCoordinatesToBuildersClosure33 : Function2<SwElementsFactory, PsiElement, SwHttpOperation?> {
  /**
   * Wraps the HTTP operation builder as a function value; a null from the factory is passed
   * straight back.
   */
  override fun invoke(p1: SwElementsFactory, p2: PsiElement): SwHttpOperation? =
    p1.buildHttpOperation(p2)
}
