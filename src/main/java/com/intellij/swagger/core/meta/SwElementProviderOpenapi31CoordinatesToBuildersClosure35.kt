/*
 * Stateless function object returning the Openapi3Variable built by buildVariable; its behaviour
 * depends entirely on the factory passed in.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Variable

internal object SwElementProviderOpenapi31CoordinatesToBuildersClosure35 : (SwElementsFactory, PsiElement) -> Openapi3Variable {
  override fun invoke(factory: SwElementsFactory, element: PsiElement): Openapi3Variable = factory.buildVariable(element)
}
