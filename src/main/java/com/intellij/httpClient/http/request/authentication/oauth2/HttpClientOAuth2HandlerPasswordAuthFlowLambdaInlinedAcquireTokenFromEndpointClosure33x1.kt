/*
 * Sends the password grant's token request and checks its response, as the block that
 * passwordAuthFlow runs under coroutineScope. A companion closure makes the request on
 * Dispatchers.IO inside a child scope. This class accepts only a text body and returns it with the
 * mime type and status code. Any other body throws UnsupportedResponseTypeException, which
 * passwordAuthFlow turns into an error result.
 */
package com.intellij.httpClient.http.request.authentication.oauth2

import com.intellij.httpClient.execution.RestClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.http.request.environment.auth.oauth2.GrantType
import com.intellij.httpClient.http.request.environment.auth.oauth2.OAuth2Config
import com.intellij.util.childScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext

internal class HttpClientOAuth2HandlerPasswordAuthFlowLambdaInlinedAcquireTokenFromEndpointClosure33x1(
  private val withSecrets: LoggingScope,
  private val tokenUrl: String,
  private val authInfo: OAuth2Config,
  private val usernamePasswordInfo: GrantType.UsernamePassword,
  private val authConfig: OAuth2Config
) : suspend (CoroutineScope) -> Triple<CommonClientResponseBody.Text, String, Int> {
  override suspend fun invoke(coroutineScope: CoroutineScope): Triple<CommonClientResponseBody.Text, String, Int> {
    // The request runs in its own child scope, cancelled once the response has been read
    val scope = coroutineScope.childScope()
    val response: RestClientResponse = withContext(
      Dispatchers.IO,
      HttpClientOAuth2HandlerPasswordAuthFlowLambdaInlinedAcquireTokenFromEndpointClosure33x1x1(
        scope, withSecrets, tokenUrl, authInfo, usernamePasswordInfo, authConfig
      )
    )
    val responseBody = response.body
    // The try spans only the body check, so the finally below cancels the child scope both on the
    // return and on the throw.
    try {
      if (responseBody !is CommonClientResponseBody.Text) {
        HttpClientOAuth2Handler.LOG.warn("Unexpected response. ${responseBody::class.java}, ${response.contentType.mimeType}")
        throw HttpClientOAuth2Handler.UnsupportedResponseTypeException(response.contentType.mimeType)
      }
      return Triple(responseBody, response.contentType.mimeType, response.statusLine.statusCode)
    }
    finally {
      scope.cancel()
    }
  }
}
