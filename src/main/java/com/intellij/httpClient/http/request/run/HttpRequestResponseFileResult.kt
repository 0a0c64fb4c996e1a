package com.intellij.httpClient.http.request.run

/**
 * Where the response of a run was saved, if it was.
 */
sealed class HttpRequestResponseFileResult {
  /**
   * Saved to this file (its name relative to the history folder, or its path).
   */
  class ExactFile(val fileName: String) : HttpRequestResponseFileResult()

  /**
   * Not saved, e.g. because logging is off for the request.
   */
  object NotSaved : HttpRequestResponseFileResult()
}
