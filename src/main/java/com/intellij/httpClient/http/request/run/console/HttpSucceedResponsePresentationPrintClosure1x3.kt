/*
 * Runs the optional finish callback when invoked, returning null when no callback was given and
 * Unit otherwise.
 */
package com.intellij.httpClient.http.request.run.console

import kotlinx.coroutines.CoroutineScope

internal class HttpSucceedResponsePresentationPrintClosure1x3(
  private val onFinishPrinting: Runnable?
) : suspend (CoroutineScope) -> Unit? {
  override suspend fun invoke(scope: CoroutineScope): Unit? {
    return onFinishPrinting?.run()
  }
}
