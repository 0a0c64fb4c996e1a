/*
 * Builds URL target info for Swagger model elements: HTTP operations get a parsed path plus
 * schemes and authorities from their enclosing model root, plain URLs get empty lists, and
 * httpMethodUppercase gives the upper-cased HTTP methods an element answers to.
 */
package com.intellij.swagger.core.providers.resolve

import com.intellij.microservices.url.Authority
import com.intellij.microservices.url.UrlConstants
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.swagger.core.model.api.SwEndpoint
import com.intellij.swagger.core.model.api.SwHttpOperation
import com.intellij.swagger.core.model.api.SwModelBase
import com.intellij.swagger.core.model.api.SwModelElement
import com.intellij.swagger.core.model.api.SwUrl
import com.intellij.swagger.core.orDefaultValues
import com.intellij.swagger.core.traverser.SwTreeUtil
import com.intellij.swagger.core.withEndingSlash

fun createEndpointData(
  endpoint: SwEndpoint,
  computedUrl: String? = null,
  isRemote: Boolean = false
): UrlTargetInfo? {
  // Without an enclosing SwModelBase there is nothing to supply schemes or authorities, so no
  // target is built.
  val specification = SwTreeUtil.getParentOfType(endpoint.sourcePsi, SwModelBase::class.java, false)
                      ?: return null

  // Only SwHttpOperation yields a path, and computedUrl, when given, replaces the operation's own
  // url; any other endpoint gives null.
  val urlPath = when (endpoint) {
    is SwHttpOperation -> SwUrlPathSpecification.parsePath(computedUrl ?: endpoint.url)
    else -> return null
  }

  // Each declared scheme gets a trailing slash, and orDefaultValues is handed the HTTP schemes
  // from UrlConstants as defaults.
  val schemes = specification.schemes.map { it.schemaValue.value.withEndingSlash() }.orDefaultValues(*UrlConstants.HTTP_SCHEMES.toTypedArray())

  val authorities = specification.authorities.map { Authority.Exact(it.authorityValue.value) }
  return SwEndpointTargetInfo(modelElement = endpoint, path = urlPath, schemes = schemes, authorities = authorities, isRemote = isRemote)
}

fun createUrlData(url: SwUrl): UrlTargetInfo {
  return SwUrlTargetInfo(url, emptyList(), emptyList())
}

/**
 * Two GET operations on one URL collapse to {"GET"}.
 */
fun httpMethodUppercase(modelElement: SwModelElement): Set<String> = when (modelElement) {
  is SwEndpoint -> setOf(modelElement.httpMethod.value.uppercase())
  is SwUrl -> modelElement.supportedOperations.asSequence().map { it.httpMethod.value.uppercase() }.toSet()
  else -> emptySet()
}
