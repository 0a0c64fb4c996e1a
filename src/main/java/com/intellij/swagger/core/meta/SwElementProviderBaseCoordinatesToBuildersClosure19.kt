/*
 * Stateless function object that builds a non-null OpenAPI 3 callback by handing the PSI element
 * to the factory's buildCallback.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Callback

internal object SwElementProviderBaseCoordinatesToBuildersClosure19 : (SwElementsFactory, PsiElement) -> (Openapi3Callback) {
  override fun invoke(p1: SwElementsFactory, p2: PsiElement): Openapi3Callback = p1.buildCallback(p2)
}
