/*
 * Action that removes the Docker connections selected in the service view. It is hidden in popup
 * menus, and elsewhere it is visible only when a Docker server runtime is targeted. On invocation
 * it asks a yes/no question that states the item count, then removes each target's server from the
 * remote servers manager.
 */
package com.intellij.docker.action

import com.intellij.CommonBundle
import com.intellij.docker.runtimes.DockerServerRuntime
import com.intellij.execution.ExecutionBundle
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.ui.Messages
import com.intellij.remoteServer.configuration.RemoteServersManager

class DeleteConnectionAction : DumbAwareAction() {
  override fun update(e: AnActionEvent) {
    // In popup places the action is both hidden and disabled.
    if (ActionPlaces.isPopupPlace(e.place)) {
      e.presentation.isEnabledAndVisible = false
      return
    }
    val target = ServiceViewActionUtils.getTarget(e, DockerServerRuntime::class.java)
    // Only visibility is set here, and the enabled state is left as it is.
    e.presentation.isVisible = target != null
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun actionPerformed(e: AnActionEvent) {
    val items = ServiceViewActionUtils.getTargets(e, DockerServerRuntime::class.java)
    val manager = RemoteServersManager.getInstance()
    // Nothing is removed unless the user answers Yes. The count covers all targets, so selecting 3
    // runtimes produces a message about 3 items.
    if (userConfirm(e, items.size)) {
      items.forEach {
        manager.removeServer(it.server)
      }
    }
  }

  private fun userConfirm(e: AnActionEvent, itemsCount: Int): Boolean {
    val dialogMessage = ExecutionBundle.message("service.view.delete.confirmation", ExecutionBundle.message("service.view.items", itemsCount))
    val dialogTitle = CommonBundle.message("button.delete")
    val dialogIcon = Messages.getWarningIcon()
    return Messages.showYesNoDialog(e.project, dialogMessage, dialogTitle, dialogIcon) == Messages.YES
  }
}
