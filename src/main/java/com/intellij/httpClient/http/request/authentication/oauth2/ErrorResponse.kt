package com.intellij.httpClient.http.request.authentication.oauth2

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.intellij.httpClient.http.request.authentication.AuthFlowError
import com.intellij.httpClient.http.request.authentication.AuthFlowLogEntry

/**
 * The error answer of an OAuth2 endpoint: an error code with an optional description and URI.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
internal data class ErrorResponse(
  @param:JsonProperty("error") val error: String,
  @param:JsonProperty("error_description") val errorDescription: String?,
  @param:JsonProperty("error_uri") val errorUri: String?,
) {
  /** e.g. "invalid_client: Client authentication failed (https://...)" */
  private fun text(): String = buildString {
    append(error)
    errorDescription?.let { append(": ").append(it) }
    errorUri?.let { append(" (").append(it).append(")") }
  }

  fun asLogEntry(): AuthFlowLogEntry = AuthFlowLogEntry.Log.Error(text())

  fun asOauth2Error(): AuthFlowError = AuthFlowError(text())
}
