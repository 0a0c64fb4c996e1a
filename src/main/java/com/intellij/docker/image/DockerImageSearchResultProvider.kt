package com.intellij.docker.image

import com.intellij.docker.agent.image.search.DockerSearch
import com.intellij.openapi.extensions.ExtensionPointName
import kotlin.coroutines.cancellation.CancellationException

/**
 * The docker image completion panel provides results for the actual user filter input from
 * multiple sources. Each source is an extension in this EP.
 */
abstract class DockerImageSearchResultProvider {

    /**
     * Implementations report each match through action rather than returning a list.
     */
    abstract suspend fun forEachSearchResult(prefix: String, action: (DockerSearch.Result) -> Unit)

    companion object {

        val EP_NAME = ExtensionPointName.create<DockerImageSearchResultProvider>(
            "com.intellij.docker.image.completion.provider")

        suspend fun forEachSearchResult(prefix: String, action: (DockerSearch.Result) -> Unit) {
            // Each provider runs in turn inside runCatching, so one provider that throws doesn't
            // stop the others; the returned results are discarded and failures are not logged.
            EP_NAME.extensionList.map { extension ->
                runCatching {
                    extension.forEachSearchResult(prefix, action)
                }.onFailure { if (it is CancellationException) throw it }
            }
        }
    }

}
