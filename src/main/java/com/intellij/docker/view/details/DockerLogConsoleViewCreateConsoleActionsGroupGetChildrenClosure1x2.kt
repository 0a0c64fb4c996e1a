/*
 * Toggle action bound to the view's timestamp flag. Setting it writes the flag and refolds the
 * view immediately, and its state is updated on a background thread.
 */
package com.intellij.docker.view.details

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction

class DockerLogConsoleViewCreateConsoleActionsGroupGetChildrenClosure1x2 internal constructor(private val view: DockerLogConsoleView, text: String) : ToggleAction(text) {
  override fun isSelected(e: AnActionEvent): Boolean {
    return view.myShowTimestamps
  }

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    view.myShowTimestamps = state
    view.foldImmediately()
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }
}
