package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwHttpOperation

// hand wired version of fn-ref macro: make a reference to the "buildHttpOperation" fn on the SwElementsFactory
internal object SwElementProviderBaseCoordinatesToBuildersClosure35 : Function2<SwElementsFactory, PsiElement, SwHttpOperation?> {
  /**
   * Function value for building an HTTP operation; callers must expect null when none can be
   * built.
   */
  override fun invoke(p1: SwElementsFactory, p2: PsiElement): SwHttpOperation? =
    p1.buildHttpOperation(p2)
}
