/*
 * Popup action group that offers one toggle per FoldingPolicy value, and it is shown only while
 * the view shows previous sessions. Selecting a toggle stores that policy on the view and refolds
 * at once, so only the stored policy reads as selected.
 */
package com.intellij.docker.view.details

import com.intellij.docker.view.details.DockerLogConsoleView.Companion.FoldingPolicy
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.ToggleAction

class DockerLogConsoleViewCreateConsoleActionsGroupGetChildrenClosure1x3 internal constructor(private val view: DockerLogConsoleView, name: String) : DefaultActionGroup(name, true) {
  override fun update(e: AnActionEvent) {
    e.presentation.setEnabledAndVisible(view.myShowPreviousSessions)
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  /**
   * The children are rebuilt on every call. The selected check uses reference identity, which
   * works for enum constants because each one exists exactly once.
   */
  override fun getChildren(e: AnActionEvent?): Array<AnAction> {
    return FoldingPolicy.values().map { policy ->
      object : ToggleAction(policy.label) {
        override fun setSelected(e: AnActionEvent, state: Boolean) {
          view.mySelectedFoldingPolicy = policy
          view.foldImmediately()
        }

        override fun isSelected(e: AnActionEvent): Boolean {
          return view.mySelectedFoldingPolicy === policy
        }

        override fun getActionUpdateThread(): ActionUpdateThread {
          return ActionUpdateThread.BGT
        }
      }
    }
      .toTypedArray()
  }
}
