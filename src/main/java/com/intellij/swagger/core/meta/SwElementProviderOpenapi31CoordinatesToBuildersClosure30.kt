/*
 * Singleton function that takes a factory and a PSI element and returns the Openapi3RequestBody
 * built by buildRequestBody, holding no state.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3RequestBody

internal object SwElementProviderOpenapi31CoordinatesToBuildersClosure30 : (SwElementsFactory, PsiElement) -> Openapi3RequestBody {
  override fun invoke(factory: SwElementsFactory, element: PsiElement): Openapi3RequestBody = factory.buildRequestBody(element)
}
