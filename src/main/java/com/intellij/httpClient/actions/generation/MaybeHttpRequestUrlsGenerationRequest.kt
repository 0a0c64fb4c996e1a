package com.intellij.httpClient.actions.generation

/**
 * The requests that could be generated for a place in code, and the errors of those that could not.
 */
interface MaybeHttpRequestUrlsGenerationRequest {
  val requests: List<HttpRequestUrlsGenerationRequest>

  /**
   * Null when every request could be generated.
   */
  val errors: HttpRequestPresentableError?
}
