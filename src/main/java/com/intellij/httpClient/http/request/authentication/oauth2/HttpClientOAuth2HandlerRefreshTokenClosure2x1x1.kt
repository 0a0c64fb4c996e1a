/*
 * Converts a parsed TokenResponse into stored OAuth2 auth info for refreshToken's result mapping.
 */
package com.intellij.httpClient.http.request.authentication.oauth2

import com.intellij.httpClient.http.request.environment.auth.HttpClientStoredAuthInfo

internal object HttpClientOAuth2HandlerRefreshTokenClosure2x1x1 : (TokenResponse) -> HttpClientStoredAuthInfo.OAuth2 {
  override fun invoke(it: TokenResponse): HttpClientStoredAuthInfo.OAuth2 = it.asAuthStoredInfo()
}
