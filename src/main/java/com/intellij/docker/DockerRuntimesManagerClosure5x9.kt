/*
 * Fetches the agent's volumes and adds a runtime for each volume name not yet in the manager's
 * map; entries are only added, never removed here.
 */
package com.intellij.docker

import com.intellij.docker.runtimes.DockerVolumeRuntimeImpl
import com.intellij.docker.utils.getOrEmptyArrayAndLogException

class DockerRuntimesManagerClosure5x9(private val manager: DockerRuntimesManager) : suspend () -> Unit {
  override suspend fun invoke() {
    val result = manager.context.agent.obtainVolumes()
    val volumes = result.getOrEmptyArrayAndLogException(DockerRuntimesManager.logger)
    for (volume in volumes) {
      // A runtime is built only for a new name, so an existing or duplicate name keeps its first
      // runtime.
      manager.myVolumes.computeIfAbsent(volume.volume.name) {
        DockerVolumeRuntimeImpl(manager.context, volume, manager.project)
      }
    }
  }
}
