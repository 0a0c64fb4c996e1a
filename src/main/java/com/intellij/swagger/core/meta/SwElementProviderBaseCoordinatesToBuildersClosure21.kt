/*
 * Singleton that wraps the factory's buildHeader as a function value and returns a non-null
 * OpenAPI 3 header for the element.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Header

internal object SwElementProviderBaseCoordinatesToBuildersClosure21
  : (SwElementsFactory, PsiElement) -> (Openapi3Header) {
  override fun invoke(p1: SwElementsFactory, p2: PsiElement): Openapi3Header = p1.buildHeader(p2)
}
