/*
 * Singleton function value that returns the SwMediaType that the factory's buildMediaType builds
 * for the given PSI element.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwMediaType

internal object SwElementProviderOpenapi31CoordinatesToBuildersClosure31 : (SwElementsFactory, PsiElement) -> SwMediaType {
  override fun invoke(factory: SwElementsFactory, element: PsiElement): SwMediaType = factory.buildMediaType(element)
}
