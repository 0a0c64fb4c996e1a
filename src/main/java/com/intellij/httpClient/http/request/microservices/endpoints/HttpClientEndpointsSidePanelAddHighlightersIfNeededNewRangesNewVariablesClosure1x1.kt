/*
 * Predicate over text ranges that holds only when the side panel's highlighters have none inside
 * that segment, so those ranges can be kept.
 */
package com.intellij.httpClient.http.request.microservices.endpoints

import com.intellij.openapi.util.TextRange

internal class HttpClientEndpointsSidePanelAddHighlightersIfNeededNewRangesNewVariablesClosure1x1(private val panel: HttpClientEndpointsSidePanel) : (TextRange) -> Boolean {
  override fun invoke(r: TextRange): Boolean = !panel.rangeHighlighters.hasRangeHighlightersInSegment(r)
}
