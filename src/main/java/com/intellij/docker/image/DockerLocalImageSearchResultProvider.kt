package com.intellij.docker.image

import com.intellij.docker.agent.image.search.DockerSearch
import com.intellij.docker.agent.util.mapJsonTo
import com.intellij.docker.cli.DockerCliExecutor
import com.intellij.openapi.diagnostic.logger
import kotlinx.coroutines.future.await
import java.util.concurrent.CancellationException

/**
 * Provides docker image completion results from the images available locally,
 * as listed by the docker CLI.
 */
class DockerLocalImageSearchResultProvider : DockerImageSearchResultProvider() {

    override suspend fun forEachSearchResult(prefix: String, action: (DockerSearch.Result) -> Unit) {
      // Best effort only: if the CLI call times out or fails, no results are reported.
      try {
        val cliExecutor = DockerCliExecutor()

        // The CLI prints one JSON object per image, each mapped to an Image; 200 is passed as the
        // time limit.
        val list = cliExecutor.makePromise(*arrayOf("image",
          "ls",
          "--format={{json .}}"
        ), timeoutMillis = 200) { stdOut ->
          stdOut.map {
            it.mapJsonTo<Image>()
          }
        }.await()

        // A colon in the prefix means the user is typing a tag, so full repository:tag names are
        // offered as TAG results.
        if (prefix.contains(":")) {
          list.map {
            DockerSearch.Result(
              "${it.Repository}:${it.Tag}",
              null,
              DockerSearch.Result.Kind.TAG)
          }.forEach(action)
        }
        else {
          // Without a colon only repository names are offered, so a repository with several tags
          // appears once per tag.
          list.map {
            DockerSearch.Result(
              it.Repository,
              null,
              DockerSearch.Result.Kind.IMAGE)
          }.forEach(action)
        }
      }
      catch (e: Throwable) {
        // Cancellation ends quietly without a warning.
        if (e is CancellationException) return;
        logger.warn(e)
      }
    }

    companion object {
      private val logger = logger<DockerDefaultImageSearchResultProvider>()
    }
}
