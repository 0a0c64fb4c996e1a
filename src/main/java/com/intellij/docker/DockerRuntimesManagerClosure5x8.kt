package com.intellij.docker

import com.intellij.docker.agent.events.DockerEvent
import com.intellij.docker.utils.getOrEmptyArrayAndLogException

/**
 * Reacts to one image event by checking it against the agent's current image list.
 */
class DockerRuntimesManagerClosure5x8(private val manager: DockerRuntimesManager,
                                      private val event: DockerEvent) : suspend () -> Unit {
  override suspend fun invoke() {
    // get all images from agent
    val result = manager.context.agent.obtainImages(null, false)
    val images = result.getOrEmptyArrayAndLogException(DockerRuntimesManager.logger)
    // Keyed by imageId so the event's element id can be looked up directly.
    val agentImages = images.associateBy { it.imageId }
    val id = event.elementId
    if (!agentImages.keys.contains(id)) {
      // image is gone from the agent, drop it from known images
      manager.myImages.remove(id)
    }
    else {
      // The image still exists, so refresh from the full fetched list.
      manager.updateImages(agentImages.values)
    }
  }
}
