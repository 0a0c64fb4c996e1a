// Stand-in for the microservices plug-in's UrlResolveRequest: a URL to resolve, as scheme and authority hints, a path and a method.
package com.intellij.microservices.url

data class UrlResolveRequest(
  val schemeHint: String?,
  val authorityHint: String?,
  val path: UrlPath,
  val method: String? = null,
)
