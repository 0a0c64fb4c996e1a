/*
 * Singleton function object that forwards the PSI element to the factory's buildSecuritySchema and
 * returns the non-null OpenAPI 3 security schema.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3SecuritySchema

internal object SwElementProviderBaseCoordinatesToBuildersClosure23 : (SwElementsFactory, PsiElement) -> (Openapi3SecuritySchema) {
  override fun invoke(p1: SwElementsFactory, p2: PsiElement): Openapi3SecuritySchema = p1.buildSecuritySchema(p2)
}
