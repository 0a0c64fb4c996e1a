/*
 * Singleton function value that returns the non-null SwParameter built by the factory's
 * buildParameter for the given element.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwParameter

internal object SwElementProviderOpenapi31CoordinatesToBuildersClosure29 : (SwElementsFactory, PsiElement) -> SwParameter {
  override fun invoke(factory: SwElementsFactory, element: PsiElement): SwParameter = factory.buildParameter(element)
}
