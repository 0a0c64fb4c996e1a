/*
 * Maps an Int to a new RunWithEnvAction built from that same number.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.httpClient.http.request.run.console.HttpRequestErrorFixFilter.RunWithEnvAction

internal object HttpRequestErrorFixFilterApplyFilterClosure3
  : (Int) -> RunWithEnvAction {
  override fun invoke(p: Int) = RunWithEnvAction(p)
}
