/*
 * Stateless function object mapping a PSI element to an Openapi3SecuritySchema; the factory does
 * all the work through buildSecuritySchema, and nothing is cached here.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3SecuritySchema

internal object SwElementProviderOpenapi31CoordinatesToBuildersClosure27 : (SwElementsFactory, PsiElement) -> Openapi3SecuritySchema {
  override fun invoke(factory: SwElementsFactory, element: PsiElement): Openapi3SecuritySchema =
    factory.buildSecuritySchema(element)
}
