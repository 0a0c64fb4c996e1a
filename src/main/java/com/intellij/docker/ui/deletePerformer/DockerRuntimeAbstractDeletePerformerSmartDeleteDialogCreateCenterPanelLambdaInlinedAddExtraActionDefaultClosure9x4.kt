/*
 * Toolbar action for the smart delete dialog that unchecks every tree node that is currently
 * checked. It then repaints the tree. It is DumbAware, so it stays available while indexing runs.
 */
package com.intellij.docker.ui.deletePerformer

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAware
import com.intellij.ui.AnActionButton

import javax.swing.Icon

internal class DockerRuntimeAbstractDeletePerformerSmartDeleteDialogCreateCenterPanelLambdaInlinedAddExtraActionDefaultClosure9x4(text: String?, description: String?, icon: Icon?, private val dialog: DockerRuntimeAbstractDeletePerformer.SmartDeleteDialog)
  : AnActionButton(text, description, icon), DumbAware {
  override fun actionPerformed(e: AnActionEvent) {
    dialog.findCheckedNodes().forEach {
      it.isChecked = false
    }
    // Without the repaint, the cleared checkboxes may not show until the tree is redrawn for some
    // other reason.
    dialog.myTree.repaint()
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    // The action's update is called on a background thread, not the EDT.
    return ActionUpdateThread.BGT
  }
}
