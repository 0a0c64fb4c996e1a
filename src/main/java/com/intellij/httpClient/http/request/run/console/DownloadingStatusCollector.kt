/*
 * Applies each received download status to the progress bar on the EDT, then cancels the given
 * scope once a final status arrives so that collection stops.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.httpClient.execution.common.CommonClientResponseBody.Binary.DownloadingStatus
import com.intellij.httpClient.http.request.run.console.HttpSucceedResponsePresentation.DownloadingProgressBar
import com.intellij.openapi.application.EDT

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class DownloadingStatusCollector(
  private val scope: CoroutineScope,
  private val bar: DownloadingProgressBar,
) : FlowCollector<DownloadingStatus> {

  override suspend fun emit(value: DownloadingStatus) {
    // Swing components must be touched on the event dispatch thread, so the update is switched
    // there and emit suspends until it is done.
    withContext(Dispatchers.EDT) {
      DownloadingUiUpdate(bar, value).run()
    }
    // Stop listening once the download has reached its final status
    if (value is DownloadingStatus.Final) {
      // The Final value's update has already been applied above, so the bar shows the last byte
      // count before listening stops.
      scope.cancel()
    }
  }
}
