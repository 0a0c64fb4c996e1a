/*
 * Claims non-debug requests whose method is a known HTTP client method and whose scheme is http or
 * https, returning a new handler and converter on each call. The debug subclass requires debug
 * mode instead, so for any one context at most one of the two accepts it.
 */
package com.intellij.httpClient.execution.impl

import com.intellij.httpClient.execution.RestClientRequest
import com.intellij.httpClient.execution.common.RequestContext
import com.intellij.httpClient.execution.common.RequestExecutionSupport
import com.intellij.httpClient.execution.common.RequestHandler
import com.intellij.httpClient.http.request.lexer.HttpClientExtensionLexemesDefaultManager

open class HttpRequestRunSupport : RequestExecutionSupport<RestClientRequest> {
  override fun canProcess(requestContext: RequestContext): Boolean {
    return !requestContext.debugMode &&
           HttpClientExtensionLexemesDefaultManager.methods.contains(requestContext.method) &&
           SCHEMES.contains(requestContext.scheme)
  }

  override fun getRequestHandler(): RequestHandler<RestClientRequest> {
    return HttpRequestHandler()
  }

  override fun getRequestConverter(): HttpRequestConverter {
    return HttpRequestConverter()
  }

  override fun supportedMethods() : Collection<String> {
    return HttpClientExtensionLexemesDefaultManager.methods
  }

  override val needsScheme: Boolean
    get() = true

  override val supportedSchemes: List<String>
    get() = SCHEMES

  /**
   * Shared with subclasses and exposed as supportedSchemes; needsScheme is true, so a scheme is
   * expected on every request.
   */
  companion object {
    @JvmStatic
    protected val SCHEMES: List<String> = listOf("http", "https")
  }
}
