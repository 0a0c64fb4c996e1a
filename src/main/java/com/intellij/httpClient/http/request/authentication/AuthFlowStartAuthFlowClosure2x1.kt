/*
 * Maps an auth configuration to a pair with whatever the environment has stored for one fixed id;
 * that stored part can be null.
 */
package com.intellij.httpClient.http.request.authentication

import com.intellij.httpClient.http.request.environment.auth.AuthConfiguration
import com.intellij.httpClient.http.request.environment.auth.HttpAuthAwareEnvironment
import com.intellij.httpClient.http.request.environment.auth.HttpClientStoredAuthInfo

/**
 * Pairs the auth configuration with what the environment has stored for [id].
 */
internal class AuthFlowStartAuthFlowClosure2x1(
  private val environment: HttpAuthAwareEnvironment,
  private val id: String,
) : (AuthConfiguration<*>) -> Pair<AuthConfiguration<*>, HttpClientStoredAuthInfo?> {
  /**
   * The stored info is looked up again on each call; it is not captured when the object is built.
   */
  override fun invoke(config: AuthConfiguration<*>): Pair<AuthConfiguration<*>, HttpClientStoredAuthInfo?> =
    config to environment.getStoredAuth(id)
}
