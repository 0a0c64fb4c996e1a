/*
 * Toggle action that shows previous sessions in a Docker log console view. Changing it stores the
 * flag on the view and refolds the console at once.
 */
package com.intellij.docker.view.details

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction

class DockerLogConsoleViewCreateConsoleActionsGroupGetChildrenClosure1x1 internal constructor(private val view: DockerLogConsoleView, text: String) : ToggleAction(text) {
  override fun setSelected(e: AnActionEvent, state: Boolean) {
    view.myShowPreviousSessions = state
    view.foldImmediately()
  }

  /**
   * The toggle is hidden and disabled while the view's oldSessionEndDate is null.
   */
  override fun update(e: AnActionEvent) {
    e.presentation.setEnabledAndVisible(view.oldSessionEndDate != null)
    super.update(e)
  }

  override fun isSelected(e: AnActionEvent): Boolean {
    return view.myShowPreviousSessions
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }
}
