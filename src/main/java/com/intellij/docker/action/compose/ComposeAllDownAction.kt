/*
 * Takes down a whole compose application from the service view. update offers the action only when
 * the selected runtime is valid and at least one service has containers. actionPerformed checks
 * validity again before calling down.
 */
package com.intellij.docker.action.compose

import com.intellij.docker.runtimes.ComposeApplicationRuntime
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

class ComposeAllDownAction : DumbAwareAction() {
  override fun update(e: AnActionEvent) {
    val runtime = ServiceViewActionUtils.getTarget(e, ComposeApplicationRuntime::class.java) as? ComposeApplicationRuntime
    e.presentation.setEnabledAndVisible(
      runtime != null &&
      runtime.isValidRuntime() &&
      !runtime.isAllServicesWithoutContainers()
    )
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(e: AnActionEvent) {
    val runtime = ServiceViewActionUtils.getTarget(e, ComposeApplicationRuntime::class.java) as? ComposeApplicationRuntime
    // Only validity is checked again here, and the container condition from update is not
    // repeated.
    if (null == runtime || !runtime.isValidRuntime()) {
      return
    }
    runtime.down()
  }
}
