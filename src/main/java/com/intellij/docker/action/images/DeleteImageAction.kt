/*
 * Deletes selected Docker images: visibility and enablement depend on the selected runtimes, and a
 * click hands every selected image to a deletion performer.
 */
package com.intellij.docker.action.images

import com.intellij.docker.action.DockerDeleteRuntimeActionBase
import com.intellij.docker.runtimes.DockerImageRuntime
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.docker.runtimes.DockerRuntimeBase
import com.intellij.docker.ui.deletePerformer.DockerDeleteImagesPerformer
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.AnActionEvent
import kotlinx.coroutines.future.await

class DeleteImageAction : DockerDeleteRuntimeActionBase() {
  override fun isVisible(e: AnActionEvent, runtimes: List<DockerRuntimeBase>): Boolean {
    // A mixed selection hides the action, and the isNotEmpty check is needed because all returns
    // true for an empty list.
    return runtimes.isNotEmpty() && runtimes.all { it is DockerImageRuntime }
  }

  override fun isEnabled(e: AnActionEvent, runtimes: List<DockerRuntimeBase>): Boolean {
    return runtimes.filterIsInstance<DockerImageRuntime>().isNotEmpty()
  }

  /**
   * Suspends until the image deletion future completes, so a failed deletion is rethrown as an
   * exception to the caller.
   */
  override suspend fun performDelete(runtime: DockerRuntimeBase) {
    (runtime as DockerImageRuntime).deleteImage().await()
  }

  override fun actionPerformed(e: AnActionEvent) {
    val runtimes = ServiceViewActionUtils.getTargets(e, DockerRuntime::class.java).filterIsInstance<DockerImageRuntime>()
    if (runtimes.isNotEmpty()) {
      DockerDeleteImagesPerformer(runtimes, e.project).performDeletion()
    }
  }
}
