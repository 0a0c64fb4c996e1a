package com.intellij.httpClient.actions.generation

import com.intellij.httpClient.executor.util.PartialResult
import com.intellij.httpClient.executor.util.unwrapErrors
import com.intellij.httpClient.executor.util.unwrapSuccess

/**
 * Generates the requests on first use, e.g. when a gutter mark is hovered or clicked.
 */
class LazyHttpRequestUrlsGenerationRequests(
  compute: () -> List<PartialResult<HttpRequestUrlsGenerationRequest, HttpRequestPresentableError>>,
) : MaybeHttpRequestUrlsGenerationRequest {
  private val results by lazy(compute)

  override val requests: List<HttpRequestUrlsGenerationRequest>
    get() = results.unwrapSuccess()

  override val errors: HttpRequestPresentableError?
    get() = HttpRequestGenerationUtil.joinErrors(results.unwrapErrors())
}
