/*
 * Clears the container link of a volume's runtime, and does nothing when myVolumes holds no
 * runtime for the event's element id.
 */
package com.intellij.docker

import com.intellij.docker.agent.events.DockerEvent

class DockerRuntimesManagerClosure5x12 internal constructor(private val manager: DockerRuntimesManager, private val e: DockerEvent) : suspend () -> Unit {
  override suspend operator fun invoke() {
    val volumeRuntime = manager.myVolumes[e.elementId] ?: return
    volumeRuntime.attachedToContainer = null
  }
}
