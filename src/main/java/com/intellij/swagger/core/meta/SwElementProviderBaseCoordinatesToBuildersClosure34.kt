package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwHttpOperation

// hand wired version of fn-ref macro: make a reference to the "buildHttpOperation" fn on the SwElementsFactory
internal object SwElementProviderBaseCoordinatesToBuildersClosure34 : Function2<SwElementsFactory, PsiElement, SwHttpOperation?> {
  /**
   * Returns whatever the factory builds, including null when no HTTP operation applies to this
   * element.
   */
  override fun invoke(p1: SwElementsFactory, p2: PsiElement): SwHttpOperation? =
    p1.buildHttpOperation(p2)
}
