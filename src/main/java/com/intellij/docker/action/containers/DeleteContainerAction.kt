/*
 * Deletes the selected containers after user confirmation. It is visible only when the non-empty
 * selection consists entirely of container runtimes, and enabled when at least one is a container.
 * Each runtime is then deleted in turn by a suspending call.
 */
package com.intellij.docker.action.containers

import com.intellij.docker.action.DockerDeleteRuntimeActionBase
import com.intellij.docker.runtimes.DockerContainerRuntime
import com.intellij.docker.runtimes.DockerRuntimeBase
import com.intellij.docker.ui.utils.DockerDeleteConfirmation
import com.intellij.openapi.actionSystem.AnActionEvent
import kotlinx.coroutines.future.await

class DeleteContainerAction : DockerDeleteRuntimeActionBase() {
  override fun isVisible(e: AnActionEvent, runtimes: List<DockerRuntimeBase>): Boolean {
    return runtimes.isNotEmpty() && runtimes.all { it is DockerContainerRuntime }
  }

  override fun isEnabled(e: AnActionEvent, runtimes: List<DockerRuntimeBase>): Boolean {
    return runtimes.filterIsInstance<DockerContainerRuntime>().isNotEmpty()
  }

  override fun confirmDeletion(runtimes: List<DockerRuntimeBase>,): Boolean {
    return DockerDeleteConfirmation.getUserConfirmation(0, runtimes.size)
  }

  override suspend fun performDelete(runtime: DockerRuntimeBase) {
    // Expects only container runtimes, as isVisible requires; any other runtime throws
    // ClassCastException here.
    val containerRuntime: DockerContainerRuntime = runtime as DockerContainerRuntime
    // Suspends until the delete future completes; if the future fails, its exception propagates to
    // the caller.
    containerRuntime.deleteContainer().await()
  }
}
