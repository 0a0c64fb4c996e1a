package com.intellij.httpClient.actions.generation

import com.intellij.httpClient.executor.util.PartialResult
import com.intellij.httpClient.executor.util.partitionBySuccessAndErrors

object HttpRequestGenerationUtil {
  /**
   * One result for all paths: every path valid gives a success, some invalid a partial success with
   * their errors joined, none valid an error.
   */
  fun <T, E : HttpRequestPresentableError> aggregateErrors(results: List<PartialResult<T, E>>): PartialResult<List<T>, HttpRequestPresentableError> {
    val (successes, errors) = partitionBySuccessAndErrors(results)
    val error = joinErrors(errors) ?: return PartialResult.Success(successes)
    return if (successes.isEmpty()) PartialResult.Error(error) else PartialResult.PartialSuccess(successes, error)
  }

  /**
   * The messages one a line; null for no errors.
   */
  fun joinErrors(errors: List<HttpRequestPresentableError>): HttpRequestPresentableError? = when (errors.size) {
    0 -> null
    1 -> errors.single()
    else -> object : HttpRequestPresentableError {
      override val message: String = errors.joinToString("\n") { it.message }
    }
  }

  /**
   * The requests as their lines would read, e.g. `GET|POST /users`, one a line.
   */
  fun getRequestsPresentation(requests: List<HttpRequestUrlsGenerationRequest>): String =
    requests.flatMap { it.urls }.joinToString("\n") { it.toString() }
}
