/*
 * Stateless function object whose only step calls buildLicense on the factory, returning the
 * SwLicense for the given element.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwLicense

internal object SwElementProviderOpenapi31CoordinatesToBuildersClosure33 : (SwElementsFactory, PsiElement) -> SwLicense {
  override fun invoke(factory: SwElementsFactory, element: PsiElement): SwLicense = factory.buildLicense(element)
}
