/*
 * Extends Apache HttpClient's lax redirect handling so each redirect target it builds is also
 * appended to a caller-supplied list.
 */
package com.intellij.httpClient.execution.impl

import org.apache.http.HttpRequest
import org.apache.http.HttpResponse
import org.apache.http.client.methods.HttpUriRequest
import org.apache.http.impl.client.LaxRedirectStrategy
import org.apache.http.protocol.HttpContext
import java.net.URI

internal class HttpRequestCollectingRedirectStrategy(private val redirectsUris: MutableList<URI>) : LaxRedirectStrategy() {
  override fun getRedirect(request: HttpRequest?, response: HttpResponse?, context: HttpContext?): HttpUriRequest {
    val uriRequest = super.getRedirect(request, response, context)
    // The list is mutated in place and never cleared here, so URIs from successive redirects
    // accumulate in order.
    redirectsUris.add(uriRequest.uri)
    return uriRequest
  }
}
