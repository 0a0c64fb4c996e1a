/*
 * An OpenAPI 3 operation that changes only how its consumed media types are found.
 */
package com.intellij.swagger.core.model.specification.openapi.v3

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.swagger.core.meta.SwElementProvider
import com.intellij.swagger.core.model.api.SwMediaType
import com.intellij.swagger.core.model.specification.SpecificationHttpOperation
import com.intellij.swagger.core.model.specification.SwPathsProvider

/**
 * An OpenAPI 3 operation, whose consumed media types are the keys of its request body's content.
 */
class Openapi3HttpOperation internal constructor(psiPointer: SmartPsiElementPointer<out PsiElement>?) :
  SpecificationHttpOperation(psiPointer) {

  /**
   * Walks `requestBody/content` and keeps only the children the element provider turns into media
   * types. For example, content keyed by application/json and application/xml gives two.
   */
  override val consumes: Collection<SwMediaType>
    get() = findAndExpand(SwPathsProvider::REQUEST_BODY, SwPathsProvider::CONTENT)
      .mapNotNull { SwElementProvider.getModelElement(it) as? SwMediaType }
}
