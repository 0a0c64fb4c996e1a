/*
 * Singleton function value that builds an Openapi3Example from a PSI element by forwarding both
 * arguments to the factory's buildExample.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Example

internal object SwElementProviderOpenapi31CoordinatesToBuildersClosure24 : (SwElementsFactory, PsiElement) -> Openapi3Example {
  override fun invoke(factory: SwElementsFactory, element: PsiElement): Openapi3Example =
    factory.buildExample(element)
}
