/*
 * Suspending task that runs the substitution carried by a polled highlighter event. Only after
 * that does it move navigation on from the stored offset.
 */
package com.intellij.httpClient.http.request.microservices.endpoints

import kotlinx.coroutines.CoroutineScope

internal class HttpClientEndpointsSidePanelInitHttpClientMouseReleasedClosure2x1(
  private val panel: HttpClientEndpointsSidePanel,
  private val polledEvent: RangeHighlighterEvent,
  private val offset: Int,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    val ok = panel.runSubstitution(polledEvent.rangeHighlighter, polledEvent.action)
    // A failed substitution returns here and skips navigation entirely.
    if (!ok) return
    panel.navigateToNextHighlighter(offset)
  }
}
