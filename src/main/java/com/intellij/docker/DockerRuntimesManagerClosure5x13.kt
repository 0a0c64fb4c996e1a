/*
 * Reconciles myVolumes with the agent's current volume list by removing runtimes whose key matches
 * no reported volume name.
 */
package com.intellij.docker

import com.intellij.docker.utils.getOrEmptyArrayAndLogException

class DockerRuntimesManagerClosure5x13 internal constructor(private val manager: DockerRuntimesManager) : suspend () -> Unit {
  override suspend operator fun invoke() {
    // If this yields an empty array, the name set is empty and every entry of myVolumes is
    // removed.
    val volumes = manager.context.agent.obtainVolumes().getOrEmptyArrayAndLogException(logger = DockerRuntimesManager.logger)
    val volumeNames = volumes.map { it.volume.name }.toSet()
    // drop runtimes of volumes the agent no longer reports
    manager.myVolumes.removeEntriesBy { it.key !in volumeNames }
  }
}
