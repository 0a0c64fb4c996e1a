/*
 * Singleton function value that forwards the factory and PSI element to buildHeader, returning the
 * Openapi3Header it produces unchanged.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Header

internal object SwElementProviderOpenapi31CoordinatesToBuildersClosure25 : (SwElementsFactory, PsiElement) -> Openapi3Header {
  override fun invoke(factory: SwElementsFactory, element: PsiElement): Openapi3Header =
    factory.buildHeader(element)
}
