/*
 * Base for actions on a single image in the service view. The action is shown and enabled only
 * when the selected target is a DockerImageRuntime, and a click passes that same runtime to the
 * subclass's doPerformAction.
 */
package com.intellij.docker.action.images

import com.intellij.docker.runtimes.DockerImageRuntime
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

abstract class ImageActionBase : DumbAwareAction() {
  override fun actionPerformed(e: AnActionEvent) {
    (ServiceViewActionUtils.getTarget(e, DockerImageRuntime::class.java) as? DockerImageRuntime)
      ?.let { runtimeBase -> doPerformAction(e, runtimeBase) }
  }

  /**
   * Update runs on a background thread, since it only reads the service view target.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  protected abstract fun doPerformAction(e: AnActionEvent, runtime: DockerImageRuntime)

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabledAndVisible =
      (ServiceViewActionUtils.getTarget(e, DockerImageRuntime::class.java) as? DockerImageRuntime) != null
  }
}
