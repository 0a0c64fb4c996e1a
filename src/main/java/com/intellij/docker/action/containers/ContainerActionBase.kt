/*
 * Base for service-view actions that act on one Docker application runtime. Both update and
 * actionPerformed look up that runtime from the event's service-view target, and the action is
 * hidden when there is none. Subclasses do the work in doPerformAction and can grey the action out
 * by overriding isEnabled.
 */
package com.intellij.docker.action.containers

import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

abstract class ContainerActionBase : DumbAwareAction() {
  override fun update(e: AnActionEvent) {
    val runtime = ServiceViewActionUtils.getTarget(e, DockerApplicationRuntime::class.java)
    if (runtime != null) {
      e.presentation.isVisible = true
      e.presentation.isEnabled = isEnabled(e, runtime)
    }
    else {
      e.presentation.setEnabledAndVisible(false)
    }
  }

  /**
   * update runs on a background thread, so isEnabled overrides run there too and must not need the
   * UI thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun actionPerformed(e: AnActionEvent) {
    val runtime = ServiceViewActionUtils.getTarget(e, DockerApplicationRuntime::class.java)
    // The runtime is looked up again rather than kept from update; if none is found now, the
    // action does nothing.
    if (runtime != null) {
      doPerformAction(e, runtime)
    }
  }

  protected abstract fun doPerformAction(e: AnActionEvent, runtime: DockerApplicationRuntime)

  protected open fun isEnabled(e: AnActionEvent, runtime: DockerApplicationRuntime): Boolean {
    return true
  }
}
