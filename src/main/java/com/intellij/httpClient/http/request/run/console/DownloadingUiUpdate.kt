/*
 * Renders one download status onto a progress bar: with a known declared size it sets a percentage
 * and a label with received and total sizes, otherwise only a label with the received size.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.execution.common.CommonClientResponseBody.Binary.DownloadingStatus
import com.intellij.httpClient.http.request.run.console.HttpSucceedResponsePresentation.DownloadingProgressBar
import com.intellij.openapi.util.text.StringUtil

internal class DownloadingUiUpdate(
  private val bar: DownloadingProgressBar,
  private val status: DownloadingStatus,
) {

  fun run() {
    // Copying declaredSize into a local val lets the null check smart-cast it for the calls below.
    val declaredSize = bar.declaredSize
    if (declaredSize != null) {
      bar.progress.value = bar.toPercentOf(status.value, declaredSize)
      bar.statusText.text = RestClientBundle.message(
        "rest.client.request.response.downloading.with.bound.status",
        StringUtil.formatFileSize(status.value), StringUtil.formatFileSize(declaredSize),
      )
    } else {
      // Without a declared size no percentage can be computed, so the progress value is left as it
      // was.
      bar.statusText.text = RestClientBundle.message(
        "rest.client.request.response.downloading.without.bound.status",
        StringUtil.formatFileSize(status.value),
      )
    }
  }
}
