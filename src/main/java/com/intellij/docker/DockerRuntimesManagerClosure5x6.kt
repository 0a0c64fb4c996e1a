/*
 * Suspending action that removes the image named by the captured event's element id from the
 * manager's image map.
 */
package com.intellij.docker

import com.intellij.docker.agent.events.DockerEvent

class DockerRuntimesManagerClosure5x6(private val manager: DockerRuntimesManager,
                                      private val event: DockerEvent) : suspend () -> Unit {
  /**
   * The event's id is read only when the action runs.
   */
  override suspend fun invoke() {
    // remove image from known images
    manager.myImages.remove(event.elementId)
  }
}
