/*
 * Removes the container runtime for the event's element id and, if it belonged to a compose
 * service, refreshes that service's status and its parent's.
 */
package com.intellij.docker

import com.intellij.docker.agent.events.DockerEvent

class DockerRuntimesManagerClosure5x2 internal constructor(private val manager: DockerRuntimesManager, private val e: DockerEvent) : suspend () -> Unit {
  override suspend operator fun invoke() {
    manager.myContainers.remove(e.elementId)?.let { container ->
      container.composeData?.run {
        manager.findComposeService(project, service)?.updateParentAndSelfStatus()
      }
    }
  }
}
