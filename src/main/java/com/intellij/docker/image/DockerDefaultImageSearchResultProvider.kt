/*
 * Searches for Docker images matching a completion prefix and passes each result to the callback.
 * Failures are caught, so callers get no results instead of an exception.
 */
package com.intellij.docker.image

import com.intellij.docker.agent.image.search.DockerSearch
import com.intellij.openapi.diagnostic.Logger
import kotlinx.coroutines.future.await
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

class DockerDefaultImageSearchResultProvider : DockerImageSearchResultProvider() {

  companion object {
    private val logger = Logger.getInstance(DockerDefaultImageSearchResultProvider::class.java)
  }

  /**
   * The searcher is built on first use and then reused for every call.
   */
  private val mySearch by lazy { DockerSearch() }

  override suspend fun forEachSearchResult(prefix: String, action: (DockerSearch.Result) -> Unit) {
    try {
      mySearch.searchForCompletions(prefix)
        .orTimeout(15, TimeUnit.SECONDS)
        .await()
        .forEach(action)
    }
    catch (e: Throwable) {
      // Cancellation ends the search silently. Every other error, including the 15-second timeout,
      // is logged as a warning.
      if (e !is CancellationException) {
        logger.warn(e)
      }
    }
  }
}
