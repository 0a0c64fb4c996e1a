/*
 * Stateless function object that turns a PSI element into a non-null OpenAPI 3 link through the
 * factory's buildLink.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Link

internal object SwElementProviderBaseCoordinatesToBuildersClosure22 : (SwElementsFactory, PsiElement) -> (Openapi3Link) {
  override fun invoke(p1: SwElementsFactory, p2: PsiElement): Openapi3Link = p1.buildLink(p2)
}
