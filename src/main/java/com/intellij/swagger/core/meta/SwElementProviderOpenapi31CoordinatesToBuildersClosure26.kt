/*
 * Stateless function object that produces an Openapi3Link by calling buildLink on the given
 * factory with the given element.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Link

internal object SwElementProviderOpenapi31CoordinatesToBuildersClosure26 : (SwElementsFactory, PsiElement) -> Openapi3Link {
  override fun invoke(factory: SwElementsFactory, element: PsiElement): Openapi3Link =
    factory.buildLink(element)
}
