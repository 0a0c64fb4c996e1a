package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwSchema

// hand wired version of fn-ref macro: make a reference to the "buildSchema" fn on the SwElementsFactory
internal object SwElementProviderBaseCoordinatesToBuildersClosure39 : Function2<SwElementsFactory, PsiElement, SwSchema> {
  /**
   * The return type is non-null, so every element handed in must yield a schema.
   */
  override fun invoke(p1: SwElementsFactory, p2: PsiElement): SwSchema =
    p1.buildSchema(p2)
}
