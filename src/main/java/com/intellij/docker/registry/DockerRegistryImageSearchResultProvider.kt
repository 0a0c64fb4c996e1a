/*
 * Feeds image-name completion by asking every registered registry provider for repositories
 * matching the typed prefix and passing each result to the callback. Without a colon, each
 * repository is reported as an image; with one, the text before the last colon picks the
 * repositories and their tags are filtered against the whole prefix.
 */
package com.intellij.docker.registry

import com.intellij.docker.agent.image.search.DockerSearch
import com.intellij.docker.agent.registry.model.getFullPath
import com.intellij.docker.image.DockerImageSearchResultProvider
import com.intellij.docker.view.registry.DockerRegistryProvider

class DockerRegistryImageSearchResultProvider : DockerImageSearchResultProvider() {
  override suspend fun forEachSearchResult(prefix: String, action: (DockerSearch.Result) -> Unit) {
    for (registryProvider in DockerRegistryProvider.EP_NAME.extensions) {
      // A prefix with a tag part searches the tags of the matching repositories
      if (prefix.contains(":")) {
        // For example, "repo/app:v1" becomes "repo/app:" and then "repo/app".
        val normalizedPrefix = prefix.replaceAfterLast(":", "").removeSuffix(":")
        registryProvider.forEachRepositoryNodes(normalizedPrefix) { currentRepositories ->
          currentRepositories
            .forEach { repoTree ->
              repoTree.getTagNodes()
                .forEach {
                  val imageFullName = it.tag.getFullPath()
                  // Checks against the unstripped prefix, so "repo/app:v1" keeps a tag whose full
                  // path is "repo/app:v1.2" but drops "repo/app:latest".
                  if (imageFullName.startsWith(prefix)) {
                    action(DockerSearch.Result(
                      lookupText = imageFullName,
                      description = null,
                      kind = DockerSearch.Result.Kind.TAG)
                    )
                  }
                }
            }
        }
      }
      else {
        registryProvider.forEachRepositoryNodes(prefix) { currentRepositories ->
          currentRepositories
            .asSequence()
            .map {
              // Every repository the provider returns is reported as-is, because no prefix check
              // is done on this path.
              DockerSearch.Result(
                lookupText = it.repository.getFullPath(),
                description = null,
                kind = DockerSearch.Result.Kind.IMAGE
              )
            }
            .forEach(action)
        }
      }
    }
  }
}
