/*
 * Restarts the running services of a selected compose application, offered only when the runtime
 * is valid and some service is running.
 */
package com.intellij.docker.action.compose

import com.intellij.docker.runtimes.ComposeApplicationRuntime
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

class ComposeRestartServicesAction : DumbAwareAction() {
  override fun update(e: AnActionEvent) {
    val runtime = ServiceViewActionUtils.getTarget(e, ComposeApplicationRuntime::class.java) as? ComposeApplicationRuntime
    e.presentation.setEnabledAndVisible(
      runtime != null &&
      runtime.isValidRuntime() &&
      runtime.isAnyServiceRunning()
    )
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(e: AnActionEvent) {
    val runtime = ServiceViewActionUtils.getTarget(e, ComposeApplicationRuntime::class.java) as? ComposeApplicationRuntime
    // No validity check is repeated here, so any non-null target is restarted.
    if (null != runtime) {
      runtime.restartAllRunningServices()
    }
  }
}
