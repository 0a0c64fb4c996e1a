/*
 * Stateless function object that delegates to buildRequestBody on the factory; it has no fields,
 * so its single instance carries nothing between calls.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3RequestBody

internal object SwElementProviderBaseCoordinatesToBuildersClosure28
  : (SwElementsFactory, PsiElement) -> (Openapi3RequestBody) {
  override fun invoke(p1: SwElementsFactory, p2: PsiElement): Openapi3RequestBody = p1.buildRequestBody(p2)
}
