/*
 * Handles delete requests for Docker items in the services view. deleteElement reads the selected
 * items and keeps only Docker runtimes. It acts itself only when every kept runtime is of one
 * kind, and otherwise passes the request to the fallback provider. canDeleteElement accepts when
 * either the fallback accepts or every kept runtime passes canDeleteRuntime. setFallbackProvider
 * must run before either method, because the delegate is a lateinit field.
 */
package com.intellij.docker.view

import com.intellij.docker.runtimes.ComposeApplicationRuntime
import com.intellij.docker.runtimes.ComposeServiceRuntime
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.runtimes.DockerFailedRuntime
import com.intellij.docker.runtimes.DockerGroupRuntime
import com.intellij.docker.runtimes.DockerImageRuntime
import com.intellij.docker.runtimes.DockerNetworkRuntime
import com.intellij.docker.runtimes.DockerRuntimeBase
import com.intellij.docker.runtimes.DockerVolumeRuntime
import com.intellij.docker.ui.deletePerformer.DockerDeleteImagesPerformer
import com.intellij.docker.ui.deletePerformer.DockerDeleteVolumesPerformer
import com.intellij.docker.ui.utils.DockerDeleteConfirmation
import com.intellij.execution.services.ServiceViewContributorDeleteProvider
import com.intellij.ide.DeleteProvider
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.util.containers.nullize
import java.util.concurrent.CompletableFuture

class DockerServiceViewDeleteProvider : DeleteProvider, ServiceViewContributorDeleteProvider {

  /**
   * Set only by setFallbackProvider; reading it earlier throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var myDelegate: DeleteProvider

  override fun setFallbackProvider(provider: DeleteProvider) {
    myDelegate = provider
  }

  override fun deleteElement(dataContext: DataContext) {
    val selection = getDockerRuntimes(dataContext)
    val project = dataContext.getData(PlatformDataKeys.PROJECT)

    when {
      // Null means no selected item is a Docker runtime, so the whole request goes to the
      // fallback.
      selection == null -> myDelegate.deleteElement(dataContext)
      selection.all { it is DockerImageRuntime } -> {
        DockerDeleteImagesPerformer(selection.map { it as DockerImageRuntime }, project).performDeletion()
      }
      selection.all { it is DockerVolumeRuntime } -> {
        DockerDeleteVolumesPerformer(selection.map { it as DockerVolumeRuntime }, project).performDeletion()
      }
      selection.all { it is DockerApplicationRuntime } -> {
        // Containers are deleted only after the user confirms; other kinds here ask nothing or
        // leave that to their performers.
        if (DockerDeleteConfirmation.getUserConfirmation(0, selection.size)) {
          selection.map { it as DockerApplicationRuntime }
            .forEach { it.deleteContainer() }
        }
      }
      selection.all { it is DockerFailedRuntime } -> {
        selection.map { it as DockerFailedRuntime }
          .forEach { it.delete() }
      }
      selection.all { it is DockerNetworkRuntime } -> {
        selection.map { it as DockerNetworkRuntime }
          .forEach {
            // Attached containers are disconnected first, and the network is deleted only after
            // all disconnect futures complete normally. If any disconnect fails, thenAccept is
            // skipped and the network remains.
            if (it.network.containers.isNotEmpty()) {
              val futures = it.network.containers.map { container -> it.disconnectContainer(container.key) }.toTypedArray()
              CompletableFuture.allOf(*futures).thenAccept { _ -> it.deleteNetwork() }
            }
            else {
              it.deleteNetwork()
            }
          }
      }
      selection.all { it is ComposeServiceRuntime } -> {
        selection.map { it as ComposeServiceRuntime }
          .forEach { it.deleteAllContainers() }
      }
      else -> myDelegate.deleteElement(dataContext)
    }
  }

  override fun canDeleteElement(dataContext: DataContext): Boolean {
    if (myDelegate.canDeleteElement(dataContext)) return true

    // An empty or non-Docker selection gives null, and null == true is false.
    return getDockerRuntimes(dataContext)?.all { canDeleteRuntime(it) } == true
  }

  companion object {
    /**
     * Predefined networks, groups and compose applications are refused; every other runtime kind
     * is allowed.
     */
    private fun canDeleteRuntime(runtime: DockerRuntimeBase) = when (runtime) {
      is DockerNetworkRuntime -> !runtime.isPredefined()
      is DockerGroupRuntime<*> -> false
      is ComposeApplicationRuntime -> false
      else -> true
    }

    /**
     * nullize turns an empty list into null, so callers handle "no Docker runtimes" as one case.
     */
    private fun getDockerRuntimes(dataContext: DataContext): List<DockerRuntimeBase>? = dataContext
      .getData(PlatformCoreDataKeys.SELECTED_ITEMS)
      ?.mapNotNull { it as? DockerRuntimeBase }
      ?.nullize()
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
