package com.intellij.httpClient.actions.generation

import com.intellij.httpClient.execution.RestClientBundle

/**
 * The schemes and authorities of a URL context that no request can be sent to.
 */
data class HttpRequestUrlContextError(
  val wrongSchemes: List<String> = emptyList(),
  val wrongAuthorities: List<String> = emptyList(),
) : HttpRequestPresentableError {
  override val message: String
    get() = listOfNotNull(
      wrongSchemes.takeIf { it.isNotEmpty() }?.let { RestClientBundle.message("http.request.generation.wrong.schemes", it.joinToString(", ")) },
      wrongAuthorities.takeIf { it.isNotEmpty() }?.let { RestClientBundle.message("http.request.generation.wrong.authorities", it.joinToString(", ")) },
    ).joinToString("\n")
}
