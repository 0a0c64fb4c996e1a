/*
 * Removes orphan containers of a selected compose application after a yes/no confirmation. update
 * shows and enables the action only when the runtime reports orphans. actionPerformed only checks
 * that a target exists before asking, so the orphan check is not repeated.
 */
package com.intellij.docker.action.compose

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.ComposeApplicationRuntime
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.ui.MessageDialogBuilder

class ComposeRemoveOrphansAction : DumbAwareAction() {
  override fun update(e: AnActionEvent) {
    val runtime = ServiceViewActionUtils.getTarget(e, ComposeApplicationRuntime::class.java) as? ComposeApplicationRuntime
    // Equivalent to runtime != null && runtime.isContainsOrphans().
    e.presentation.setEnabledAndVisible(!(runtime == null || !runtime.isContainsOrphans()))
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(e: AnActionEvent) {
    val runtime = ServiceViewActionUtils.getTarget(e, ComposeApplicationRuntime::class.java) as? ComposeApplicationRuntime
    if (runtime == null) return
    val dialog = MessageDialogBuilder.yesNo(
      DockerBundle.message("DockerDeleteProvider.confirmation.title"),
      DockerBundle.message("ComposeRemoveOrphansAction.dialog.message")
    )
    // The dialog is tied to the event's project, and removal happens only on Yes.
    if (dialog.ask(e.getProject())) {
      runtime.removeOrphans()
    }
  }
}
