/*
 * Toolbar button that collapses the nodes of a layer files tree through TreeUtil. As DumbAware it
 * stays usable while indexing runs, and its update runs on a background thread.
 */
package com.intellij.docker.view.details.image.layers

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAware
import com.intellij.ui.AnActionButton
import com.intellij.util.ui.tree.TreeUtil
import javax.swing.Icon

internal class CollapseAllTreeAction(
  text: String,
  description: String?,
  icon: Icon,
  private val tree: DockerImageLayerFilesTree
) : AnActionButton(text, description, icon), DumbAware {

  override fun actionPerformed(e: AnActionEvent) = TreeUtil.collapseAll(tree, 0)

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }
}
