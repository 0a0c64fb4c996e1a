// Stand-in for the microservices plug-in's HttpUrlResolver: a UrlResolver of HTTP(S) URLs with no authority hints of its own.
package com.intellij.microservices.url

abstract class HttpUrlResolver : UrlResolver {
  override fun getSupportedSchemes(): List<String> = UrlConstants.HTTP_SCHEMES

  override fun getAuthorityHints(schema: String?): List<Authority.Exact> = emptyList()
}
