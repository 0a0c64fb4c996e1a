/*
 * Service-view action that opens the run configuration editor for a deployed Docker runtime, using
 * the run settings from the deployment task's execution environment.
 */
package com.intellij.docker.action

import com.intellij.docker.runtimes.DockerDeployedRuntime
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.execution.impl.RunDialog
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.remoteServer.CloudBundle

class DockerDeploymentEditConfigurationAction : DumbAwareAction() {
  override fun update(e: AnActionEvent) {

    val deployedRuntime = ServiceViewActionUtils.getTarget(e, DockerRuntime::class.java)
    // Any target that is not a DockerDeployedRuntime, or no target at all, hides the action.
    e.presentation.setEnabledAndVisible(deployedRuntime is DockerDeployedRuntime)
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val deployedRuntime = ServiceViewActionUtils.getTarget(e, DockerRuntime::class.java) as? DockerDeployedRuntime ?: return
    val task = deployedRuntime.task
    // If the environment has no run settings, there is nothing to edit and the action does
    // nothing.
    val settings = task.executionEnvironment.runnerAndConfigurationSettings ?: return

    RunDialog.editConfiguration(project, settings, CloudBundle.message("dialog.title.edit.deployment.configuration"))
  }
}
