/*
 * Describes what is known about a request's content types and body, and computes it from a URL
 * target or a URL path reference. The computing functions ask OasSpecificationProvider extensions
 * for an OpenAPI specification and take its single path request body. A body without a type is
 * looked up among the named component schemas. When no schema is found they fall back to
 * OnlyContentTypes, and a null target gives EmptyRequestContext.
 */
package com.intellij.httpClient.http.request.microservices

import com.intellij.codeInsight.template.Template
import com.intellij.microservices.oas.OasSchema
import com.intellij.microservices.oas.OasSpecificationProvider
import com.intellij.microservices.oas.serialization.findSinglePathRequestBodyData
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.microservices.url.references.UrlPathReference
import com.intellij.microservices.url.references.UrlPathReferenceUnifiedPomTarget
import com.intellij.util.concurrency.annotations.RequiresReadLock

sealed interface RequestContextData {
  data object EmptyRequestContext : RequestContextData

  data class OnlyContentTypes(
    val contentTypes: Set<String>,
  ) : RequestContextData

  /**
   * @property contentTypes Content types to which the request is applicable
   * @property requestBodySchema Valid JSON body schema
   */
  data class ContentTypesAndJsonRequestBody(
    val contentTypes: Set<String>,
    val requestBodySchema: OasSchema,
  ) : RequestContextData

  /**
   * Template for the request body
   */
  data class CustomRequestBodyTemplate(
    val bodyTemplate: Template,
  ) : RequestContextData
}

/**
 * A null target gives EmptyRequestContext. Otherwise the target's own content types are paired
 * with a body schema when one is found.
 */
@RequiresReadLock
fun computeContextFor(urlTargetInfo: UrlTargetInfo?): RequestContextData = when (urlTargetInfo) {
  null -> RequestContextData.EmptyRequestContext
  else -> computeJsonBodySchemaOrNull(urlTargetInfo)?.let {
    RequestContextData.ContentTypesAndJsonRequestBody(urlTargetInfo.contentTypes, it)
  } ?: RequestContextData.OnlyContentTypes(urlTargetInfo.contentTypes)
}

/**
 * Content types come from the caller, not from the reference. Only the body schema is derived from
 * the reference.
 */
@RequiresReadLock
fun computeContextFor(urlPathReference: UrlPathReference, knownContentTypes: Set<String>): RequestContextData =
  computeJsonBodySchemaOrNull(urlPathReference)?.let {
    RequestContextData.ContentTypesAndJsonRequestBody(knownContentTypes, it)
  } ?: RequestContextData.OnlyContentTypes(knownContentTypes)

/**
 * A reference that does not resolve gives null. Otherwise the first resolved target that yields a
 * schema wins.
 */
private fun computeJsonBodySchemaOrNull(urlPathReference: UrlPathReference): OasSchema? {
  val pomTargetPsi = urlPathReference.resolve() ?: return null
  return UrlPathReferenceUnifiedPomTarget.getFromPomTargetPsiElement(pomTargetPsi)?.resolvedTargets?.firstNotNullOfOrNull { computeJsonBodySchemaOrNull(it) }
}

private fun computeJsonBodySchemaOrNull(urlTargetInfo: UrlTargetInfo?): OasSchema? {
  if (urlTargetInfo == null) return null

  // Providers are tried in extension-list order, and the first non-null specification is used.
  val oas = OasSpecificationProvider.EP_NAME.extensionList.firstNotNullOfOrNull { provider -> provider.getOasSpecification(urlTargetInfo) }
            ?: return null

  val requestBody = findSinglePathRequestBodyData(oas) ?: return null

  return if (requestBody.type == null) {
    // an untyped body refers to a named schema in the components section
    val bodySchemaReference = requestBody.reference?.substringAfterLast("/") ?: return null
    oas.components?.schemas?.get(bodySchemaReference)
  }
  else {
    // A body with a type is used as the schema itself.
    requestBody
  }
}
