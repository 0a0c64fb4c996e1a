/*
 * Action that deletes the failed Docker runtime nodes among the service view's selected targets.
 * It is hidden in popup menus and elsewhere shown only while at least one target is a
 * DockerFailedRuntime. Other runtime kinds in a mixed selection are filtered out and left
 * untouched.
 */
package com.intellij.docker.action

import com.intellij.docker.runtimes.DockerFailedRuntime
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

class DeleteFailedNodeAction : DumbAwareAction() {
  override fun actionPerformed(e: AnActionEvent) {
    ServiceViewActionUtils
      .getTargets(e, DockerRuntime::class.java)
      .mapNotNull { it as? DockerFailedRuntime }
      .forEach { it.delete() }
  }

  override fun update(e: AnActionEvent) {
    if (ActionPlaces.isPopupPlace(e.place)) {
      e.presentation.isEnabledAndVisible = false
      return
    }
    // Uses the same filter as actionPerformed, so the action is enabled exactly when invoking it
    // would delete something.
    val isVisible = ServiceViewActionUtils
      .getTargets(e, DockerRuntime::class.java)
      .mapNotNull { it as? DockerFailedRuntime }
      .isNotEmpty()
    e.presentation.isEnabledAndVisible = isVisible
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
