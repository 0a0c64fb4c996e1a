/*
 * Removes the network runtime stored under the event's element id from myNetworks.
 */
package com.intellij.docker

import com.intellij.docker.agent.events.DockerEvent

class DockerRuntimesManagerClosure5x15 internal constructor(private val manager: DockerRuntimesManager, private val e: DockerEvent) : suspend () -> Unit {
  override suspend operator fun invoke() {
    manager.myNetworks.remove(e.elementId)
  }
}
