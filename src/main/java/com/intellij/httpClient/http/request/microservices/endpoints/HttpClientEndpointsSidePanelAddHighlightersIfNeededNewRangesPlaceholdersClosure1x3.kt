/*
 * Returns true for a range only when no panel highlighter lies in that segment, so ranges already
 * highlighted can be filtered out.
 */
package com.intellij.httpClient.http.request.microservices.endpoints

import com.intellij.openapi.util.TextRange

internal class HttpClientEndpointsSidePanelAddHighlightersIfNeededNewRangesPlaceholdersClosure1x3(private val panel: HttpClientEndpointsSidePanel) : (TextRange) -> Boolean {
  override fun invoke(r: TextRange): Boolean = !panel.rangeHighlighters.hasRangeHighlightersInSegment(r)
}
