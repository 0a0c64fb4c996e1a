/*
 * Reacts to a container docker event: finds the container by element id and updates or creates its
 * runtime, then starts background re-inspection and an image update, each followed by a
 * presentation refresh.
 */
package com.intellij.docker

import com.intellij.docker.agent.events.DockerEvent
import com.intellij.docker.utils.getOrNullAndLogException
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class DockerRuntimesManagerClosure5x1(private val manager: DockerRuntimesManager, private val event: DockerEvent) : suspend () -> Unit {
  override suspend fun invoke() {
    val container = (manager.context.agent.findContainer(event.elementId).getOrNullAndLogException(
      DockerRuntimesManager.logger
    ))
    // A null lookup only skips this update; the background work below still starts.
    if (container != null) {
      manager.updateOrCreateContainerRuntime(container)
    }
    // launch returns at once, so invoke does not wait for either async block.
    manager.scope.launch {
      // Re-inspect the container several times, refreshing the presentation after each successful inspection
      async {
        // Three attempts (i = 0, 1, 2); the 500 ms delay follows only a successful inspection, so
        // a failed attempt retries at once.
        for (i in 0..2) {
          val inspectedContainer = (manager.context.agent.findContainer(event.elementId)
            .getOrNullAndLogException(DockerRuntimesManager.logger))
          if (inspectedContainer != null) {
            manager.updateOrCreateContainerRuntime(inspectedContainer, true)
            manager.refreshServerRuntimePresentation(trace = { "($i) refresh while waiting for the correct container inspection" })
            delay(500)
          }
        }
      }

      async {
        manager.updateImages()
        manager.refreshServerRuntimePresentation(trace = { "refresh after update images on docker event $event" })
      }
    }
  }
}
