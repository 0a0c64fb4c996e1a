/*
 * Models an AsyncAPI 2.6 specification file by reusing the OpenAPI 3 file model and overriding
 * only the paths provider, the reported specification type and how endpoints are assembled.
 */
package com.intellij.swagger.core.model.specification.asyncapi

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.swagger.core.SwSpecificationType
import com.intellij.swagger.core.model.api.SwEndpoint
import com.intellij.swagger.core.model.specification.Asyncapi2PathsProvider
import com.intellij.swagger.core.model.specification.SwPathsProvider
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3SpecificationFile

class AsyncapiSpecificationFile(psiPointer: SmartPsiElementPointer<out PsiElement>?) :
  Openapi3SpecificationFile(psiPointer) {

  /**
   * The single Asyncapi2PathsProvider instance replaces the inherited provider for every file of
   * this type.
   */
  override val pathsProvider: SwPathsProvider = Asyncapi2PathsProvider

  override val specificationType: SwSpecificationType
    get() = SwSpecificationType.ASYNCAPI_2_6

  /**
   * Recomputed on each read: the supported operations of all urls are joined in order, so urls
   * with 2 and 1 operations yield 3 endpoints, and a url with none adds nothing.
   */
  override val endpoints: List<SwEndpoint>
    get() = urls.flatMap { it.supportedOperations }
}
