/*
 * Shows a stop action only while the service view selection is a runtime that is still deploying,
 * and when invoked asks that runtime to stop its deployment.
 */
package com.intellij.docker.action

import com.intellij.docker.runtimes.DockerDeployingRuntime
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

class StopDeployAction : DumbAwareAction() {
  override fun update(e: AnActionEvent) {
    val presentation = e.getPresentation()
    val runtime = ServiceViewActionUtils.getTarget(e, DockerDeployingRuntime::class.java) as? DockerDeployingRuntime
    // Visibility and enablement move together, so the action never appears disabled.
    presentation.setEnabledAndVisible(runtime != null)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val runtime = ServiceViewActionUtils.getTarget(e, DockerDeployingRuntime::class.java) as? DockerDeployingRuntime
    // A missing target makes the action do nothing.
    if (null != runtime) {
      runtime.stopDeploy()
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }
}
