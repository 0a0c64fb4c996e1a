/*
 * Models stored authentication results; OAuth2 keeps the access token, an optional refresh token
 * and absolute expiry times.
 */
package com.intellij.httpClient.http.request.environment.auth

import java.time.LocalDateTime

sealed interface HttpClientStoredAuthInfo {

  val refreshable: Boolean

  data class OAuth2(
    val token: String,
    val refreshToken: String?,
    val expiration: LocalDateTime?,
    val refreshExpiration: LocalDateTime?,
  ) : HttpClientStoredAuthInfo {

    /**
     * Converts relative seconds into times from now; a null expiresIn becomes now plus 10 seconds,
     * while a null refreshExpiresIn leaves refreshExpiration null.
     */
    constructor(
      token: String,
      refreshToken: String?,
      expiresIn: Long?,
      refreshExpiresIn: Long?,
    ) : this(
      token = token,
      refreshToken = refreshToken,
      expiration = LocalDateTime.now().plusSeconds(expiresIn ?: 10L),
      refreshExpiration = refreshExpiresIn?.let { LocalDateTime.now().plusSeconds(it) }
    )

    val isExpired: Boolean
      get() = expiration == null || expiration <= LocalDateTime.now()

    val isRefreshExpired: Boolean
      get() = refreshExpiration == null || refreshExpiration <= LocalDateTime.now()

    /**
     * Only the presence of a refresh token counts; refresh expiry is not checked here.
     */
    override val refreshable: Boolean
      get() = refreshToken != null
  }
}
