/*
 * Fetches every image from the agent, builds the set of their ids, then removes each known image
 * whose key is missing from that set.
 */
package com.intellij.docker

import com.intellij.docker.utils.getOrEmptyArrayAndLogException

class DockerRuntimesManagerClosure5x7(private val manager: DockerRuntimesManager) : suspend () -> Unit {
  override suspend fun invoke() {
    val result = manager.context.agent.obtainImages(null, false)
    val images = result.getOrEmptyArrayAndLogException(DockerRuntimesManager.logger)
    // A set gives a constant-time membership check per map entry.
    val imageIds = images.map { it.imageId }.toSet()
    removeEntriesBy(manager.myImages) { !imageIds.contains(it.key) }
  }
}
