package com.intellij.javascript.debugger.scripts

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import org.jetbrains.annotations.Nls

/**
 * An action of the Scripts tab's popup menu, performed on the selected node.
 */
internal abstract class ScriptTreeActionBase(protected val treeComponent: SourcesTreeComponent, text: @Nls String) : AnAction(text) {
  /** When the action doesn't apply to the selected node it is hidden, or only greyed out if this is false. */
  protected open val invisibleIfDisabled: Boolean = true

  protected val project: Project
    get() = treeComponent.debugProcess.session.project

  protected abstract fun isApplicable(info: FileInfo): Boolean

  protected abstract fun perform(node: FileNode, context: DataContext)

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

  override fun update(e: AnActionEvent) {
    val node = treeComponent.selectedNode
    val enabled = node != null && isApplicable(node.fileInfo)
    e.presentation.isEnabled = enabled
    e.presentation.isVisible = enabled || !invisibleIfDisabled
  }

  override fun actionPerformed(e: AnActionEvent) {
    val node = treeComponent.selectedNode ?: return
    perform(node, e.dataContext)
  }
}
