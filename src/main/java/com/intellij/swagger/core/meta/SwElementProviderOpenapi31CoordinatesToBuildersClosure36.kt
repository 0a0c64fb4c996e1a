/*
 * Singleton function that returns the SwObjectSchema built by the factory's buildObjectSchema for
 * the given PSI element.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwObjectSchema

internal object SwElementProviderOpenapi31CoordinatesToBuildersClosure36 : (SwElementsFactory, PsiElement) -> SwObjectSchema {
  override fun invoke(factory: SwElementsFactory, element: PsiElement): SwObjectSchema = factory.buildObjectSchema(element)
}
