/*
 * Turns an Int into a new CreateNewEnvFileConsoleClickAction, passing the number unchanged to its
 * constructor.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.httpClient.http.request.run.console.HttpRequestErrorFixFilter.CreateNewEnvFileConsoleClickAction

internal object HttpRequestErrorFixFilterApplyFilterClosure
  : (Int) -> CreateNewEnvFileConsoleClickAction {
  override fun invoke(p: Int) = CreateNewEnvFileConsoleClickAction(p)
}
