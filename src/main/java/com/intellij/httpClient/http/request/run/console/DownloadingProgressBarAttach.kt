/*
 * Feeds download status values into a progress bar by throttling the status flow and collecting it
 * with a DownloadingStatusCollector bound to the given scope.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.httpClient.execution.common.CommonClientResponseBody.Binary.DownloadingStatus
import com.intellij.httpClient.http.request.run.console.HttpSucceedResponsePresentation.DownloadingProgressBar
import com.intellij.util.flow.throttle

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

private class DownloadingProgressBarAttach(
  private val bytesReceived: StateFlow<DownloadingStatus>,
  private val bar: DownloadingProgressBar,
) {

  /**
   * Suspends for as long as the collection runs.
   */
  suspend fun attach(scope: CoroutineScope) {
    bytesReceived
      .throttle(TimeUnit.SECONDS.toMillis(1))
      .collect(DownloadingStatusCollector(scope, bar))
  }

}
