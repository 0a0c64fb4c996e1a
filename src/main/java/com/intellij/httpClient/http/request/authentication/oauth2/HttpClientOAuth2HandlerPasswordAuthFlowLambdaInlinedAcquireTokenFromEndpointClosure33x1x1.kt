/*
 * Sends a password grant token request whose contents PasswordAuthRequestConfigurer fills in,
 * records the sent request through withSecrets and, at debug level, as PSI text, then returns the
 * raw response. It checks neither the status nor the body type, and it neither switches dispatcher
 * nor cancels responseScope, so those steps stay with the code that supplied that scope.
 */
package com.intellij.httpClient.http.request.authentication.oauth2

import com.intellij.httpClient.execution.RestClientResponse
import com.intellij.httpClient.execution.executeRequest
import com.intellij.httpClient.http.request.HttpRequestPsiConverter
import com.intellij.httpClient.http.request.authentication.AuthFlowLogEntry
import com.intellij.httpClient.http.request.environment.auth.oauth2.GrantType
import com.intellij.httpClient.http.request.environment.auth.oauth2.OAuth2Config
import kotlinx.coroutines.CoroutineScope

internal class HttpClientOAuth2HandlerPasswordAuthFlowLambdaInlinedAcquireTokenFromEndpointClosure33x1x1(
  private val responseScope: CoroutineScope,
  private val withSecrets: LoggingScope,
  private val tokenUrl: String,
  private val authInfo: OAuth2Config,
  private val usernamePasswordInfo: GrantType.UsernamePassword,
  private val authInfoInlined: OAuth2Config
) : suspend (CoroutineScope) -> RestClientResponse {
  // The request runs in responseScope, not in the scope passed in.
  override suspend fun invoke(scope: CoroutineScope): RestClientResponse {
    val (request, response) = executeRequest(responseScope, PasswordAuthRequestConfigurer(tokenUrl, authInfo, usernamePasswordInfo, authInfoInlined))
    withSecrets.log(AuthFlowLogEntry.Request.RequestSent(request))
    // The request is converted to PSI text only when debug logging is enabled.
    if (HttpClientOAuth2Handler.LOG.isDebugEnabled) HttpClientOAuth2Handler.LOG.debug("Send token request:\n" + HttpRequestPsiConverter.toPsiHttpRequest(request))
    return response
  }
}
