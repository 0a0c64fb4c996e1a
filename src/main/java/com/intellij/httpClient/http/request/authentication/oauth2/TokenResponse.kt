/*
 * Maps the JSON body of an OAuth2 token response and turns it into the stored OAuth2 auth info.
 */
package com.intellij.httpClient.http.request.authentication.oauth2

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.intellij.httpClient.http.request.environment.auth.HttpClientStoredAuthInfo

/**
 * Unknown keys are skipped, so extra fields from a token endpoint don't break deserialization.
 * Only access_token is declared non-nullable.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
internal data class TokenResponse(
  @param:JsonProperty("access_token") val accessToken: String,
  @param:JsonProperty("refresh_token") val refreshToken: String?,
  @param:JsonProperty("expires_in") val expiresIn: Long?,
  @param:JsonProperty("refresh_expires_in") val refreshExpiresIn: Long?,
) {
  /**
   * Passes the four fields in constructor order, and the expiry values stay exactly as received.
   */
  fun asAuthStoredInfo(): HttpClientStoredAuthInfo.OAuth2 {
    return HttpClientStoredAuthInfo.OAuth2(accessToken, refreshToken, expiresIn, refreshExpiresIn)
  }
}
