package com.intellij.httpClient.http.request.environment.auth

/**
 * Auth state stored for one environment and auth id of an environment file, and the private
 * environment file (by path) whose variables it used, if any.
 */
internal data class AuthEntry(
  val environment: String,
  val privateFilePath: String?,
  val id: String,
  val info: HttpClientStoredAuthInfo,
)
