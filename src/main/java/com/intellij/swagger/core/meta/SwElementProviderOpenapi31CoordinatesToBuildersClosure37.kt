/*
 * Stateless function object delegating to buildObjectSchema, so the factory passed in decides how
 * the SwObjectSchema is built.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwObjectSchema

internal object SwElementProviderOpenapi31CoordinatesToBuildersClosure37 : (SwElementsFactory, PsiElement) -> SwObjectSchema {
  override fun invoke(factory: SwElementsFactory, element: PsiElement): SwObjectSchema = factory.buildObjectSchema(element)
}
