/*
 * Maps an Int to a new AddFormatToSslConfProperty built from that same number, unchanged.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.httpClient.http.request.run.console.HttpRequestErrorFixFilter.AddFormatToSslConfProperty

internal object HttpRequestErrorFixFilterApplyFilterClosure4x1
  : (Int) -> AddFormatToSslConfProperty {
  override fun invoke(p: Int) = AddFormatToSslConfProperty(p)
}
