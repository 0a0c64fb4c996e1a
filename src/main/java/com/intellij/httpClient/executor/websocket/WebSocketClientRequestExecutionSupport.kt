/*
 * Plugs WebSocket requests into the HTTP client's request execution framework. It accepts only
 * requests whose method is WEBSOCKET and whose scheme is ws or wss, provides the handler that runs
 * them, and converts a parsed request into a WebSocketClientRequest. Conversion resolves the PSI
 * request, substitutes variables into the URL, turns the body into bidirectional streaming
 * messages and gathers headers through getHeaders.
 */
package com.intellij.httpClient.executor.websocket

import com.intellij.httpClient.execution.common.RequestContext
import com.intellij.httpClient.execution.common.RequestConverter
import com.intellij.httpClient.execution.common.RequestExecutionSupport
import com.intellij.httpClient.execution.common.RequestHandler
import com.intellij.httpClient.http.request.HttpRequestHeadersBuilder
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.getFullUrl
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.HttpRequestBidiStreamingMessages
import com.intellij.openapi.util.IntellijInternalApi
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.util.concurrency.annotations.RequiresReadLock
import java.util.Locale
import org.jetbrains.annotations.ApiStatus

@IntellijInternalApi
@ApiStatus.Internal
class WebSocketClientRequestExecutionSupport : RequestExecutionSupport<WebSocketClientRequest> {
  companion object {
    private val SCHEMES = listOf("ws", "wss")

    /**
     * Callers must already hold the read lock; with generateAssertion set to false the requirement
     * is not checked at runtime.
     */
    @RequiresReadLock(generateAssertion = false)
    fun getHeaders(element: HttpRequest, substitutor: HttpRequestVariableSubstitutor): HttpRequestHeadersBuilder {
      val headers = HttpRequestHeadersBuilder()
      for (headerField in element.headerFieldList) {
        // Content-Type is not sent with the WebSocket handshake
        if (headerField.name.lowercase(Locale.ROOT) != "Content-Type".lowercase(Locale.ROOT)) {
          headers.add(headerField.name to headerField.getValue(substitutor))
        }
      }

      return headers
    }
  }

  override fun canProcess(requestContext: RequestContext): Boolean {
    // Debug mode turns support off even for a valid wss URL with method WEBSOCKET, so this
    // executor takes no debug runs.
    return !requestContext.debugMode && requestContext.method == "WEBSOCKET" && requestContext.scheme in SCHEMES
  }

  override val supportedSchemes: List<String>
    get() = SCHEMES

  override fun supportedMethods(): Collection<String> = listOf("WEBSOCKET")

  override fun getRequestHandler(): RequestHandler<WebSocketClientRequest> = WebSocketClientRequestRequestHandler()

  override fun getRequestConverter(): RequestConverter<WebSocketClientRequest> {
    return object : RequestConverter<WebSocketClientRequest>() {
      override fun getRequestType(): Class<WebSocketClientRequest> = WebSocketClientRequest::class.java

      /**
       * Export to an external form always yields an empty string for WebSocket requests.
       */
      override fun toExternalFormInner(request: WebSocketClientRequest, fileName: String?): String = ""

      override fun psiToCommonRequest(
        requestPsiPointer: SmartPsiElementPointer<HttpRequest>,
        substitutor: HttpRequestVariableSubstitutor,
      ): WebSocketClientRequest {
        // Both !! calls throw if the PSI element is gone or no full URL can be built, so
        // conversion fails rather than producing a request without a target.
        val requestPsi = requestPsiPointer.element!!
        val fullUrl = requestPsi.getFullUrl(substitutor)!!.toUrlString(true)
        val requestBody = requestPsi.requestBody
        val body = HttpRequestBidiStreamingMessages.createFromBody(requestBody, substitutor)
        val headers = getHeaders(requestPsi, substitutor)

        return WebSocketClientRequest(fullUrl, body, headers)
      }
    }
  }

  override val needsScheme: Boolean
    get() = true
}
