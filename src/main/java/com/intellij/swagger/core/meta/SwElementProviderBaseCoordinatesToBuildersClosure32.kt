package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwHttpOperation

// hand wired version of fn-ref macro: make a reference to the "buildHttpOperation" fn on the SwElementsFactory
internal object SwElementProviderBaseCoordinatesToBuildersClosure32 : Function2<SwElementsFactory, PsiElement, SwHttpOperation?> {
  /**
   * Keeps the nullable result of building an HTTP operation, so a non-matching element yields
   * null.
   */
  override fun invoke(p1: SwElementsFactory, p2: PsiElement): SwHttpOperation? =
    p1.buildHttpOperation(p2)
}
