/*
 * Maps a request block to the request it wraps. As a function object, it can be passed to map over
 * a collection of blocks.
 */
package com.intellij.httpClient.http.request.microservices.endpoints

import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestBlock

internal object HttpClientEndpointsSidePanelAddHighlightersIfNeededNewRangesPlaceholdersClosure1x1 : (HttpRequestBlock) -> HttpRequest {
  override fun invoke(block: HttpRequestBlock): HttpRequest = block.request
}
