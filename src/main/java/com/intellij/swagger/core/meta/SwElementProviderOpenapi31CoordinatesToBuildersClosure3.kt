/*
 * Stateless function object that forwards to buildHttpOperation and returns its nullable
 * SwHttpOperation unchanged, so callers handle null.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwHttpOperation

internal object SwElementProviderOpenapi31CoordinatesToBuildersClosure3 : (SwElementsFactory, PsiElement) -> SwHttpOperation? {
  override fun invoke(factory: SwElementsFactory, element: PsiElement): SwHttpOperation? =
    factory.buildHttpOperation(element)
}
