/*
 * Controls where the pull-image action appears and what a click does. On a server node it is
 * visible but enabled only while that server is connected. On the images group it is always
 * enabled, and on any other target it is hidden. A click with a server target selects that
 * server's images group in the view.
 */
package com.intellij.docker.action.images

import com.intellij.docker.runtimes.DockerGroupRuntime
import com.intellij.docker.runtimes.DockerServerRuntime
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.docker.ui.utils.select
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

class PullImageAction : DumbAwareAction() {
  override fun update(e: AnActionEvent) {
    val serverRuntime = ServiceViewActionUtils.getTarget(e, DockerRuntime::class.java) as? DockerRuntime
    if (serverRuntime is DockerServerRuntime) {
      e.presentation.apply {
        isVisible = true
        isEnabled = serverRuntime.isConnected
      }
    }
    else if (serverRuntime is DockerGroupRuntime.ImagesGroup) {
      e.presentation.isEnabledAndVisible = true
    }
    else {
      e.presentation.isEnabledAndVisible = false
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  /**
   * If any step in this chain yields null, nothing happens. Otherwise the first runtime group that
   * is an ImagesGroup gets selected.
   */
  override fun actionPerformed(e: AnActionEvent) {
    (ServiceViewActionUtils.getTarget(e, DockerServerRuntime::class.java) as? DockerServerRuntime)
      ?.let { dockerServerRuntime -> dockerServerRuntime.context }
      ?.let { dockerContext -> dockerContext.runtimesManager }
      ?.runtimeGroups
      ?.firstOrNull { runtime: DockerRuntime? -> runtime is DockerGroupRuntime.ImagesGroup }
      ?.let { dockerRuntime -> dockerRuntime.select() }
  }
}
