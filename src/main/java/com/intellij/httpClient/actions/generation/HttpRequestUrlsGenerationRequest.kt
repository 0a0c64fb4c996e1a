package com.intellij.httpClient.actions.generation

/**
 * Paths to generate requests for, all sent to the schemes and authorities of one context.
 */
data class HttpRequestUrlsGenerationRequest(
  val urls: List<HttpRequestUrlPathInfo>,
  val context: RequestUrlContextInfo,
)
