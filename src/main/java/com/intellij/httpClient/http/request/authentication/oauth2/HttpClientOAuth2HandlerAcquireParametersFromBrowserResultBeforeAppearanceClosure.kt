/*
 * Suspending function object that ignores its scope argument and suspends until the given deferred
 * completes, returning its browsing result, which may be null.
 */
package com.intellij.httpClient.http.request.authentication.oauth2

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

internal class HttpClientOAuth2HandlerAcquireParametersFromBrowserResultBeforeAppearanceClosure(
  private val beforeBrowserAppearedResult: CompletableDeferred<HttpClientOAuth2Handler.BrowsingResult?>
) : suspend (CoroutineScope) -> HttpClientOAuth2Handler.BrowsingResult? {
  override suspend fun invoke(coroutineScope: CoroutineScope): HttpClientOAuth2Handler.BrowsingResult? {
    return beforeBrowserAppearedResult.await()
  }
}
