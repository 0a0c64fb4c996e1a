/*
 * An OpenAPI 3 response that changes only how its produced media types are found.
 */
package com.intellij.swagger.core.model.specification.openapi.v3

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.swagger.core.meta.SwElementProvider
import com.intellij.swagger.core.model.api.SwMediaType
import com.intellij.swagger.core.model.specification.SpecificationResponse
import com.intellij.swagger.core.model.specification.SwPathsProvider

/**
 * An OpenAPI 3 response, whose produced media types are the keys of its content.
 */
class Openapi3Response internal constructor(psiPointer: SmartPsiElementPointer<out PsiElement>) : SpecificationResponse(psiPointer) {
  /**
   * Expands the response's `content` map and keeps only the keys the element provider turns into
   * media types. Any others are dropped.
   */
  override val produces: Collection<SwMediaType>
    get() = findAndExpand(SwPathsProvider::CONTENT).mapNotNull { SwElementProvider.getModelElement(it) as? SwMediaType }
}
