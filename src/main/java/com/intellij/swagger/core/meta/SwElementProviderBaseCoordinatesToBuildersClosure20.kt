/*
 * Stateless function object that produces a non-null OpenAPI 3 example from a PSI element through
 * the factory's buildExample.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Example

internal object SwElementProviderBaseCoordinatesToBuildersClosure20 : (SwElementsFactory, PsiElement) -> (Openapi3Example) {
  override fun invoke(p1: SwElementsFactory, p2: PsiElement): Openapi3Example = p1.buildExample(p2)
}
