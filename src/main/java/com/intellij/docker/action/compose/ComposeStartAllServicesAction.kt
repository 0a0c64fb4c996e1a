/*
 * Starts all services of the selected Compose application. The action is shown and enabled only
 * for a valid `ComposeApplicationRuntime` whose services are not all running, and
 * `actionPerformed` calls `startAllServices` on that same target.
 */
package com.intellij.docker.action.compose

import com.intellij.docker.runtimes.ComposeApplicationRuntime
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

class ComposeStartAllServicesAction : DumbAwareAction() {
  override fun update(e: AnActionEvent) {
    val applicationRuntime = ServiceViewActionUtils.getTarget(e, ComposeApplicationRuntime::class.java) as? ComposeApplicationRuntime
    e.presentation.setEnabledAndVisible(applicationRuntime != null && applicationRuntime.isValidRuntime() && !applicationRuntime.isAllServicesRunning())
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun actionPerformed(e: AnActionEvent) {
    val applicationRuntime = ServiceViewActionUtils.getTarget(e, ComposeApplicationRuntime::class.java) as? ComposeApplicationRuntime
    // The target is looked up again because `update` keeps no state, and without a Compose
    // application target the click does nothing.
    applicationRuntime?.startAllServices()
  }
}
