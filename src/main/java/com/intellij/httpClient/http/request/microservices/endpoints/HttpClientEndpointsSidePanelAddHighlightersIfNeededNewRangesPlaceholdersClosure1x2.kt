/*
 * Turns one request into the text ranges of all its placeholders, as found by
 * HttpRequestPlaceholderUtil, so a list of requests can be flattened into ranges.
 */
package com.intellij.httpClient.http.request.microservices.endpoints

import com.intellij.httpClient.http.request.HttpRequestPlaceholderUtil
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.openapi.util.TextRange

internal object HttpClientEndpointsSidePanelAddHighlightersIfNeededNewRangesPlaceholdersClosure1x2 : (HttpRequest) -> Iterable<TextRange> {
  override fun invoke(req: HttpRequest): Iterable<TextRange> = HttpRequestPlaceholderUtil.findAllPlaceholders(req)
}
