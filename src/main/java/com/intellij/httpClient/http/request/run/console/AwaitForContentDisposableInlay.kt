/*
 * Builds a downloading progress bar sized from the binary body's declared size, wires it to the
 * byte-count flow in the given scope, and embeds it inline in the printer's output.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.httpClient.execution.common.CommonClientResponseBody.Binary
import com.intellij.httpClient.execution.common.CommonClientResponseBody.Binary.DownloadingStatus
import com.intellij.httpClient.http.request.run.console.HttpSucceedResponsePresentation.DownloadingProgressBar
import com.intellij.openapi.Disposable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

private class AwaitForContentDisposableInlay(
  private val body: Binary,
  private val printer: HttpClientMessagePrinter,
  private val bytesReceived: StateFlow<DownloadingStatus>,
) {

  fun create(scope: CoroutineScope): Disposable {
    return printer.addInlineEmbeddedComponent(
      with(DownloadingProgressBar(body.declaredSize)) {
        attachIn(scope, bytesReceived)
        this
      },
      null,
    )
  }

}
