/*
 * Shared base for service-view actions that delete Docker runtimes. update hides the action in
 * popup places; otherwise it asks the subclass whether the selected runtimes make it visible and
 * enabled. actionPerformed asks the user to confirm and then deletes each selected runtime in turn
 * inside a cancellable background task. Subclasses supply isEnabled and performDelete, and may
 * override isVisible and confirmDeletion.
 */
package com.intellij.docker.action

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.docker.runtimes.DockerRuntimeBase
import com.intellij.docker.ui.utils.DockerDeleteConfirmation
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.DumbAwareAction

abstract class DockerDeleteRuntimeActionBase : DumbAwareAction() {
  protected abstract fun isEnabled(e: AnActionEvent, runtimes : List<DockerRuntimeBase>) : Boolean
  protected abstract suspend fun performDelete(runtime: DockerRuntimeBase) : Unit?

  protected open fun isVisible(e: AnActionEvent, runtimes : List<DockerRuntimeBase>) : Boolean {
    // Visible only when at least one DockerRuntimeBase is selected.
    return runtimes.isNotEmpty() && runtimes.all { it != null }
  }

  final override fun update(e: AnActionEvent) {
    if (ActionPlaces.isPopupPlace(e.place)) {
      e.presentation.setEnabledAndVisible(false)
      return
    }
    // Targets that are a DockerRuntime but not a DockerRuntimeBase are dropped, so a selection of
    // three with one such target reaches isVisible as a list of two.
    val runtimes = ServiceViewActionUtils.getTargets(e, DockerRuntime::class.java).mapNotNull { it as? DockerRuntimeBase }
    e.presentation.isVisible = isVisible(e, runtimes)
    // Enabled is computed only when visible, so isEnabled is never called for a hidden action.
    e.presentation.isEnabled = e.presentation.isVisible && isEnabled(e, runtimes)
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(e: AnActionEvent) {
    val runtimes = ServiceViewActionUtils.getTargets(e, DockerRuntime::class.java).mapNotNull { it as? DockerRuntimeBase }
    // An empty selection or a declined confirmation ends here, before any background work starts.
    if (runtimes.isEmpty() || !confirmDeletion(runtimes)) return
    val title = DockerBundle.message("DockerDeleteProvider.background.message")
    val project = e.project
    ProgressManager.getInstance().run(object : Task.Backgroundable(project, title, true) {
      override fun run(indicator: ProgressIndicator) {
        // runBlockingCancellable lets the suspend performDelete run on the background thread,
        // bound to the task's cancellation; runtimes are deleted one after another, not in
        // parallel.
        runBlockingCancellable {
          for (runtime in runtimes) {
            performDelete(runtime)
          }
        }
      }
    })
  }

  /**
   * By default the user is asked once for the whole selection, and only the count is passed.
   */
  protected open fun confirmDeletion(runtimes: List<DockerRuntimeBase>): Boolean {
    return DockerDeleteConfirmation.getUserConfirmation(runtimes.size)
  }

}
