/*
 * Singleton function that delegates to buildDefinition and returns its nullable SwDefinition as
 * is, so callers must handle null.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwDefinition

internal object SwElementProviderOpenapi31CoordinatesToBuildersClosure28 : (SwElementsFactory, PsiElement) -> SwDefinition? {
  override fun invoke(factory: SwElementsFactory, element: PsiElement): SwDefinition? = factory.buildDefinition(element)
}
