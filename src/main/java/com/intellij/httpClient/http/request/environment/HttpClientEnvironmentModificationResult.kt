package com.intellij.httpClient.http.request.environment

/**
 * The outcome of a change to an environment file: whether the change was made, or why it failed.
 */
class HttpClientEnvironmentModificationResult(val result: Result<Boolean>) {
  /** Runs [action] with the failure's cause when the change failed. */
  fun onFailure(action: (Throwable) -> Unit): HttpClientEnvironmentModificationResult {
    result.onFailure(action)
    return this
  }
}
