/*
 * Base for actions that act on every Docker application runtime selected in the services view.
 * Both update and actionPerformed keep only the DockerApplicationRuntime targets. update shows the
 * action only if all of them pass isVisible, and enables it only if it is visible and all pass
 * isEnabled. actionPerformed calls action once per runtime.
 */
package com.intellij.docker.action.containers

import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

abstract class MultiContainerActionBase : DumbAwareAction() {
  protected open fun isVisible(runtime: DockerApplicationRuntime): Boolean = true
  protected open fun isEnabled(runtime: DockerApplicationRuntime): Boolean = true

  protected abstract fun action(applicationRuntime: DockerApplicationRuntime, e: AnActionEvent)

  final override fun actionPerformed(e: AnActionEvent) {
    ServiceViewActionUtils.getTargets(e, DockerRuntime::class.java)
      .filterIsInstance<DockerApplicationRuntime>()
      .forEach { action(it, e) }
  }

  override fun update(e: AnActionEvent) {
    val runtimes = ServiceViewActionUtils.getTargets(e, DockerRuntime::class.java).filterIsInstance<DockerApplicationRuntime>()
    // With no matching runtime the action is hidden and disabled.
    if (runtimes.isEmpty()) {
      e.presentation.setEnabledAndVisible(false)
    }
    else {
      e.presentation.apply {
        isVisible = runtimes.all { isVisible(it) }
        // isVisible here is the presentation property set just above, so with two runtimes where
        // one fails isVisible, the action is also disabled.
        isEnabled = runtimes.all { isVisible && isEnabled(it) }
      }
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    // update runs on a background thread, not the EDT.
    return ActionUpdateThread.BGT
  }
}
