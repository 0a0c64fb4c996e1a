/*
 * Runs one client credentials token request on the IO dispatcher, logs the request that was sent,
 * and returns the text body with its mime type and status code. A child of the caller's scope is
 * created first and passed to executeRequest. It is cancelled in finally after the body type
 * check, so it is closed on both the return path and the exception path.
 */
package com.intellij.httpClient.http.request.authentication.oauth2

import com.intellij.httpClient.execution.executeRequest
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.http.request.HttpRequestPsiConverter
import com.intellij.httpClient.http.request.authentication.AuthFlowLogEntry
import com.intellij.httpClient.http.request.environment.auth.oauth2.OAuth2Config
import com.intellij.util.childScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext

// Sends the client credentials token request and returns the text body, its mime type and the status code.
internal class HttpClientOAuth2HandlerClientCredentialsFlowInlinedAcquireTokenFromEndpointClosure(
  private val withSecrets: LoggingScope,
  private val tokenUrl: String,
  private val authInfo: OAuth2Config,
  private val authInfoInlined: OAuth2Config,
) : suspend (CoroutineScope) -> Triple<CommonClientResponseBody.Text, String, Int> {

  override suspend fun invoke(scope: CoroutineScope): Triple<CommonClientResponseBody.Text, String, Int> {
    val responseScope = scope.childScope()
    // Only the response leaves the IO block; the request object is used here just for logging.
    val response = withContext(Dispatchers.IO) {
      val (request, response) = executeRequest(responseScope, HttpClientOAuth2HandlerClientCredentialsFlowInlinedAcquireTokenFromEndpointClosure1x1x1(tokenUrl, authInfo, authInfoInlined))
      withSecrets.log(AuthFlowLogEntry.Request.RequestSent(request))
      // The guard skips converting the request to PSI text when debug logging is off.
      if (HttpClientOAuth2Handler.LOG.isDebugEnabled) HttpClientOAuth2Handler.LOG.debug("Send token request:\n" + HttpRequestPsiConverter.toPsiHttpRequest(request))
      response
    }

    val body = response.body
    try {
      // A non-text body is logged as a warning and turned into UnsupportedResponseTypeException
      // carrying the response mime type.
      if (body !is CommonClientResponseBody.Text) {
        HttpClientOAuth2Handler.LOG.warn("Unexpected response. " + body.javaClass + ", " + response.contentType.mimeType)
        throw HttpClientOAuth2Handler.UnsupportedResponseTypeException(response.contentType.mimeType)
      }

      // The status code is returned unchecked, so a 400 response with a text body still comes back
      // as a normal Triple for the caller to judge.
      return Triple(body, response.contentType.mimeType, response.statusLine.statusCode)
    }
    finally {
      responseScope.cancel()
    }
  }
}
