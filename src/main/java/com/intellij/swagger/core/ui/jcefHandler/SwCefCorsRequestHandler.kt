/*
 * Reroutes browser requests through the bundled web server's CORS endpoint when the preview proxy
 * registry flag is on, and leaves alone any request already sent to that server or already
 * proxied.
 */
package com.intellij.swagger.core.ui.jcefHandler

import com.intellij.openapi.util.registry.Registry
import com.intellij.swagger.core.ui.rest.SwUrlParser
import com.intellij.swagger.core.ui.rest.buildBundledServerUrl
import com.intellij.swagger.core.ui.rest.withSubPath
import org.cef.network.CefRequest

class SwCefCorsRequestHandler : SwCefResourceRequestHandler {
  override fun isApplicable(request: CefRequest): Boolean {
    val urlParser = SwUrlParser(request)
    return Registry.`is`("openapi.preview.proxy.enable") &&
           !urlParser.isRequestToBundledWebServer() &&
           !urlParser.isProxiedRequest()
  }

  // Keeps the original URL in a header and reroutes the request through the bundled server's CORS path
  override fun mutateRequest(request: CefRequest) {
    // This must run before the URL is replaced because it reads request.url; true overwrites any
    // existing header of that name.
    request.setHeaderByName("__ij-openapi-plugin-original-url", request.url, true)
    request.url =
      buildBundledServerUrl()
        .withSubPath("__ij-openapi-plugin-preview-cors")
        .toExternalForm()
  }

  override fun getPriority(): Int =
    100
}
