/*
 * Function object that maps an HTTP request block to the request it holds by returning the block's
 * request property.
 */
package com.intellij.httpClient.http.request.run.v2

import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestBlock

internal object HttpRequestRunLineMarkerV2HighlightingPassDoCollectInformationClosure2 : (HttpRequestBlock) -> HttpRequest {
  override fun invoke(block: HttpRequestBlock): HttpRequest = block.request
}
