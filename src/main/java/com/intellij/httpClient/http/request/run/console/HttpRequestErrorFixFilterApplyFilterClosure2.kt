/*
 * Turns an Int into a new AddToExistingEnvConsoleClickAction, passing the number unchanged to its
 * constructor.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.httpClient.http.request.run.console.HttpRequestErrorFixFilter.AddToExistingEnvConsoleClickAction

internal object HttpRequestErrorFixFilterApplyFilterClosure2
  : (Int) -> AddToExistingEnvConsoleClickAction {
  override fun invoke(p: Int) = AddToExistingEnvConsoleClickAction(p)
}
