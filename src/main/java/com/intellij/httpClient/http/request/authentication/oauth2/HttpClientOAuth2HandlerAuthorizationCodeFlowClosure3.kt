/*
 * Wraps the conversion of a token response into stored OAuth2 auth info as a plain function
 * object, handing all of the work to asAuthStoredInfo.
 */
package com.intellij.httpClient.http.request.authentication.oauth2

import com.intellij.httpClient.http.request.environment.auth.HttpClientStoredAuthInfo

internal object HttpClientOAuth2HandlerAuthorizationCodeFlowClosure3 : (TokenResponse) -> HttpClientStoredAuthInfo.OAuth2 {
  override fun invoke(tokenResponse: TokenResponse): HttpClientStoredAuthInfo.OAuth2 {
    return tokenResponse.asAuthStoredInfo()
  }
}
