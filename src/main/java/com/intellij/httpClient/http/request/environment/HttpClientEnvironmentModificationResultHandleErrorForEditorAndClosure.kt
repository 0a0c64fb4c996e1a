/*
 * Provides a shared callback that performs no action when invoked.
 */
package com.intellij.httpClient.http.request.environment

object HttpClientEnvironmentModificationResultHandleErrorForEditorAndClosure: () -> Unit {
  override fun invoke() {
  }
}
