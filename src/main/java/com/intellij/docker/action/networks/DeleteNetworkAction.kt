/*
 * Deletes Docker networks from the runtime tree. The action appears only when every selected
 * runtime is a network and is enabled only when none of them is predefined. performDelete ignores
 * non-network runtimes and, for a network, runs a cancellable background task that disconnects
 * each attached container before removing the network.
 */
package com.intellij.docker.action.networks

import com.intellij.docker.action.DockerDeleteRuntimeActionBase
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerNetworkRuntime
import com.intellij.docker.runtimes.DockerRuntimeBase
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.progress.runBlockingCancellable
import kotlinx.coroutines.future.await

internal class DeleteNetworkAction : DockerDeleteRuntimeActionBase() {
  override fun isVisible(e: AnActionEvent, runtimes: List<DockerRuntimeBase>): Boolean {
    // An empty selection, or a mixed one such as a network plus a container, hides the action.
    return runtimes.isNotEmpty() && runtimes.all { it is DockerNetworkRuntime }
  }

  override fun isEnabled(e: AnActionEvent, runtimes: List<DockerRuntimeBase>): Boolean {
    val destination = runtimes.filterIsInstance<DockerNetworkRuntime>()
    return destination.all(::canDelete)
  }

  override suspend fun performDelete(runtime: DockerRuntimeBase) {
    val network = runtime as? DockerNetworkRuntime ?: return

    val title = DockerBundle.message("DockerDeleteProvider.background.message")
    // The true argument makes the background task cancellable by the user.
    val task = object : Task.Backgroundable(null, title, true) {
      override fun run(indicator: ProgressIndicator) {
        // Bridges the blocking run method to the suspending awaits below, so cancelling the
        // indicator cancels them.
        runBlockingCancellable {
          // Containers must be disconnected before the network can be removed
          for (containerId in (runtime as DockerNetworkRuntime).network.containers.keys) {
            // Disconnects are awaited one at a time, so a failing disconnect throws before
            // deleteNetwork is reached.
            network.disconnectContainer(containerId).await()
          }
          network.deleteNetwork().await()
        }
      }
    }
    ProgressManager.getInstance().run(task)
  }

  private fun canDelete(runtime: DockerNetworkRuntime) = !runtime.isPredefined()
}
