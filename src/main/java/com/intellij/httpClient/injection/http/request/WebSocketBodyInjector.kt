/*
 * For WEBSOCKET requests, injects into each message body the language that HttpRequestBodyInjector
 * maps to the enclosing request's MIME type. It gives up when there is no enclosing HttpRequest or
 * when no language matches the MIME type. Each body gets its own start and done pair of injection
 * calls.
 */
package com.intellij.httpClient.injection.http.request

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.psi.HttpMessageBody
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestMessagesGroup
import com.intellij.lang.injection.MultiHostRegistrar
import com.intellij.psi.util.PsiTreeUtil

class WebSocketBodyInjector : HttpClientCustomBodyInjector {
  override fun isApplicable(request: HttpRequest): Boolean {
    return request.httpMethod == "WEBSOCKET"
  }

  override fun provideInjection(registrar: MultiHostRegistrar, message: HttpRequestMessagesGroup) {
    // The lookup is strict and climbs from the message group to its request, which supplies the
    // MIME type.
    val httpRequest = PsiTreeUtil.getParentOfType(message, HttpRequest::class.java, true) ?: return

    // With no language for this MIME type, none of the bodies is injected.
    val language = HttpRequestBodyInjector.getLanguageByMimeType(httpRequest.mimeType) ?: return
    val variableSubstitutor = HttpRequestVariableSubstitutor.getDefault(message.project, message.containingFile)

    for (messageBody in message.requestMessageList.filterIsInstance<HttpMessageBody>()) {
      val injector = registrar.startInjecting(language)
      try {
        // Only the body's content range is injected, and its start offset is passed along so the
        // injected text lines up with its position inside the body.
        HttpRequestBodyInjector.injectBody(injector, variableSubstitutor, messageBody,
                                           messageBody.contentRange.substring(messageBody.text),
                                           null,
                                           messageBody.contentRange.startOffset)
      }
      finally {
        injector.doneInjecting()
      }
    }
  }
}
