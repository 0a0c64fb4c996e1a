/*
 * Deletes the Docker volumes selected in the services view. The visibility and enablement checks
 * require every selected runtime to be a volume. actionPerformed collects the volume targets and
 * hands them to a delete performer, while performDelete deletes one volume and suspends until the
 * delete finishes.
 */
package com.intellij.docker.action.volumes

import com.intellij.docker.action.DockerDeleteRuntimeActionBase
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.docker.runtimes.DockerRuntimeBase
import com.intellij.docker.runtimes.DockerVolumeRuntime
import com.intellij.docker.ui.deletePerformer.DockerDeleteVolumesPerformer
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.AnActionEvent
import kotlinx.coroutines.future.await

internal class DeleteVolumeAction : DockerDeleteRuntimeActionBase() {

  override fun isVisible(e: AnActionEvent, runtimes: List<DockerRuntimeBase>): Boolean {
    return runtimes.isNotEmpty() && runtimes.all { runtime -> runtime is DockerVolumeRuntime }
  }

  /**
   * Unlike isVisible, an empty list passes here, because all() on an empty list is true.
   */
  override fun isEnabled(e: AnActionEvent, runtimes: List<DockerRuntimeBase>): Boolean {
    return runtimes.all { runtime -> runtime is DockerVolumeRuntime }
  }

  /**
   * The cast throws if a non-volume runtime is passed.
   */
  override suspend fun performDelete(runtime: DockerRuntimeBase) {
    (runtime as DockerVolumeRuntime).deleteVolume().await()
  }

  override fun actionPerformed(e: AnActionEvent) {
    // Targets that are not volumes are dropped silently, so a mixed selection deletes only its
    // volumes.
    val runtimes = ServiceViewActionUtils.getTargets(e, DockerRuntime::class.java).mapNotNull { it as? DockerVolumeRuntime }
    if (runtimes.isEmpty()) return

    val deletePerformer = DockerDeleteVolumesPerformer(runtimes, e.project)
    deletePerformer.performDeletion()
  }
}
