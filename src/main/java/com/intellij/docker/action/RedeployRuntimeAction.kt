/*
 * Offers a service-view action that restarts the selected Docker runtime. update shows it only for
 * deployed runtimes that are failed or container-backed, and sets a label for each case.
 * actionPerformed looks up the target again and accepts any deployed runtime. A failed runtime is
 * deleted before redeploy is called on the same object.
 */
package com.intellij.docker.action

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerContainerRuntime
import com.intellij.docker.runtimes.DockerDeployedRuntime
import com.intellij.docker.runtimes.DockerFailedRuntime
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

class RedeployRuntimeAction : DumbAwareAction(DockerBundle.messagePointer("action.Docker.RemoteServers.Rerun.text")) {
  override fun update(e: AnActionEvent) {
    val runtime = ServiceViewActionUtils.getTarget(e, DockerRuntime::class.java) as? DockerRuntime
    if (runtime == null) {
      e.presentation.isVisible = false
      return
    }
    if (runtime !is DockerDeployedRuntime) {
      e.presentation.isVisible = false
      return
    }
    val canRedeploy: Boolean
    // The failed check comes before the container check, so a runtime that is both gets the Rerun
    // label and keeps the default description.
    if (runtime is DockerFailedRuntime) {
      e.presentation.text = DockerBundle.message("action.Docker.RemoteServers.Rerun.text")
      canRedeploy = true
    }
    else if (runtime is DockerContainerRuntime) {
      e.presentation.text = DockerBundle.message("action.Docker.RemoteServers.RecreateContainer.text")
      e.presentation.description = DockerBundle.message("action.Docker.RemoteServers.RecreateContainer.description")
      canRedeploy = true
    }
    else {
      // Any other kind of deployed runtime hides the action.
      canRedeploy = false
    }
    e.presentation.isVisible = canRedeploy
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    // BGT makes update run off the UI thread, so it must stay free of Swing work.
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(e: AnActionEvent) {
    val runtime = ServiceViewActionUtils.getTarget(e, DockerRuntime::class.java) as? DockerDeployedRuntime
    if (runtime != null) {
      if (runtime is DockerFailedRuntime) {
        (runtime as DockerFailedRuntime).delete()
      }
      runtime.redeploy()
    }
  }
}
