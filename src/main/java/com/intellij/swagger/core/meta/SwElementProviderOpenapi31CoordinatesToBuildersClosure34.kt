/*
 * Singleton function value that turns a PSI element into an Openapi3Variable by calling the
 * factory's buildVariable, keeping no state.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Variable

internal object SwElementProviderOpenapi31CoordinatesToBuildersClosure34 : (SwElementsFactory, PsiElement) -> Openapi3Variable {
  override fun invoke(factory: SwElementsFactory, element: PsiElement): Openapi3Variable = factory.buildVariable(element)
}
