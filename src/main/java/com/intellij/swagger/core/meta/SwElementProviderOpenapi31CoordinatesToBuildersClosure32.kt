/*
 * Stateless function object that delegates to buildLicense on the supplied factory and returns the
 * resulting SwLicense.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwLicense

internal object SwElementProviderOpenapi31CoordinatesToBuildersClosure32 : (SwElementsFactory, PsiElement) -> SwLicense {
  override fun invoke(factory: SwElementsFactory, element: PsiElement): SwLicense = factory.buildLicense(element)
}
