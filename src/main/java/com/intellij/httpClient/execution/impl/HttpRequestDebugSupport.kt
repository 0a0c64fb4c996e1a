/*
 * Accepts HTTP and HTTPS requests only in debug mode and routes them to the debug handler,
 * inheriting the converter, schemes and supported-method list from the run support.
 */
package com.intellij.httpClient.execution.impl

import com.intellij.httpClient.execution.RestClientRequest
import com.intellij.httpClient.execution.common.RequestContext
import com.intellij.httpClient.execution.common.RequestHandler
import com.intellij.microservices.url.UrlConstants

class HttpRequestDebugSupport : HttpRequestRunSupport() {

  override fun canProcess(requestContext: RequestContext): Boolean {
    return requestContext.debugMode && UrlConstants.HTTP_METHODS.contains(requestContext.method) && SCHEMES.contains(requestContext.scheme)
  }

  override fun getRequestHandler(): RequestHandler<RestClientRequest> {
    return HttpDebugRequestHandler()
  }
}
