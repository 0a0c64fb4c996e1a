/*
 * Implements a base for deleting Docker runtimes and a dialog for choosing what a smart delete
 * removes. Subclasses say how one runtime or one graph node is deleted and how the dependency
 * graph is built, and `performDeletion` hands the work to a background task through
 * `ProgressManager`. `SmartDeleteDialog` turns the graph into a checkbox tree. Root and standalone
 * nodes sit at the top level, with each node's children nested under it. `getUncheckedElements`
 * then walks that tree to report the nodes the user left unchecked.
 */
package com.intellij.docker.ui.deletePerformer

import com.intellij.docker.DockerContainerStatus
import com.intellij.docker.DockerIcons
import com.intellij.docker.agent.delete.helper.DockerApplicationDependenciesGraph
import com.intellij.docker.agent.delete.helper.getRoots
import com.intellij.docker.agent.delete.helper.getStandaloneNodes
import com.intellij.docker.i18n.DockerBundle.message
import com.intellij.docker.runtimes.DockerRuntimeBase
import com.intellij.docker.ui.utils.addSeparator
import com.intellij.docker.ui.utils.getContainerIcon
import com.intellij.docker.ui.utils.shortenizeIfNeeded
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.panel.ComponentPanelBuilder
import com.intellij.ui.AnActionButton
import com.intellij.ui.CheckboxTree
import com.intellij.ui.CheckboxTreeBase
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.ToolbarDecorator
import com.intellij.util.PlatformIcons
import com.intellij.util.ui.tree.TreeUtil
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JTree

/**
 * The type parameter ties the list of runtimes to the runtime type that `deleteRuntime` accepts,
 * so each subclass works on one kind of runtime.
 */
abstract class DockerRuntimeAbstractDeletePerformer<R : DockerRuntimeBase>(internal val runtimes: List<R>,
                                                                           private val project: Project? = null) {
  internal val forceDeleteButtonText = message("DockerDeleteProvider.buttons.force.delete")
  internal val smartDeleteButtonText = message("DockerDeleteProvider.buttons.smart.delete")
  internal val cancelButtonText = message("DockerDeleteProvider.buttons.cancel")

  /**
   * Subclasses supply these three suspend hooks: deleting one runtime directly, deleting one node
   * of the dependency graph, and building the graph that the smart delete dialog shows.
   */
  protected abstract suspend fun deleteRuntime(runtime: R)

  protected abstract suspend fun deleteNode(node: DockerApplicationDependenciesGraph.Node<*>)

  protected abstract suspend fun createGraph(): DockerApplicationDependenciesGraph<*>
  /**
   * With no runtimes there is nothing to delete, so no background task is started. Otherwise the
   * task gets the project, which may be null, a progress title and this performer, so it can call
   * back into the hooks above.
   */
  fun performDeletion() {
    if (runtimes.isEmpty()) {
      return
    }

    ProgressManager.getInstance().run(
      DockerRuntimeAbstractDeletePerformerPerformDeletionInlinedRunBackgroundableTaskDefaultClosure(project, message("DockerDeleteProvider.background.message"), true, this))
  }

  /**
   * Builds its tree eagerly from the graph handed in, so the tree shows the graph as it was when
   * the dialog was created.
   */
  internal class SmartDeleteDialog(graph: DockerApplicationDependenciesGraph<*>) : DialogWrapper(false) {
    internal val myTree: MyCheckboxTree

    /**
     * `myTree` must be assigned before `init()` runs, because `DialogWrapper.init` builds the
     * center panel and `createCenterPanel` reads `myTree`.
     */
    init {
      // This plain root node holds no graph node and is hidden by the tree, so every graph node
      // hangs beneath it.
      val rootNode = CheckedTreeNode()
      (getRoots(graph) + getStandaloneNodes(graph)).forEach { node: DockerApplicationDependenciesGraph.Node<*> ->
        val myCheckedTreeNode = MyCheckedTreeNode(node)
        rootNode.add(myCheckedTreeNode)
      }
      myTree = MyCheckboxTree(rootNode)
      init()
      setSize(500, 300)
      setOKButtonText(message("DockerDeleteProvider.smart.delete.dialog.ok.text"))
      title = message("DockerDeleteProvider.smart.delete.dialog.title")
      TreeUtil.expandAll(myTree)
    }

    /**
     * The root node may be among the unchecked nodes, but its user object is null, so the safe
     * cast turns it into null and `mapNotNull` drops it, leaving only graph nodes.
     */
    fun getUncheckedElements(): List<DockerApplicationDependenciesGraph.Node<*>> {
      val uncheckedNodes = findUncheckedNodes()
      return uncheckedNodes.mapNotNull { it.getUserObject() as? DockerApplicationDependenciesGraph.Node<*> }
    }

    override fun createCenterPanel(): JComponent {
      val panel = JPanel(BorderLayout())
      val decorator = ToolbarDecorator.createDecorator(myTree)
      // Expand and collapse are toolbar buttons that also take the active keymap shortcuts for
      // `ExpandAll` and `CollapseAll`, scoped to the tree.
      val expandAll = object : AnActionButton(message("DockerDeleteProvider.button.expand.all"), null, AllIcons.Actions.Expandall), DumbAware {
        override fun getActionUpdateThread(): ActionUpdateThread {
          return ActionUpdateThread.BGT
        }

        override fun actionPerformed(e: AnActionEvent) {
          TreeUtil.expandAll(myTree)
        }
      }
      decorator.addExtraAction(expandAll)
      expandAll.registerCustomShortcutSet(KeymapUtil.getActiveKeymapShortcuts("ExpandAll"), myTree)

      val collapseAll = object : AnActionButton(message("DockerDeleteProvider.button.collapse.all"), null, AllIcons.Actions.Collapseall), DumbAware {
        override fun getActionUpdateThread(): ActionUpdateThread {
          return ActionUpdateThread.BGT
        }

        override fun actionPerformed(e: AnActionEvent) {
          TreeUtil.collapseAll(myTree, true, -1)
        }
      }
      decorator.addExtraAction(collapseAll)
      collapseAll.registerCustomShortcutSet(KeymapUtil.getActiveKeymapShortcuts("CollapseAll"), myTree)

      decorator.addSeparator()

      // Select and deselect all are built from separate action classes, which receive this dialog
      // so they can reach its tree.
      val selectAll = DockerRuntimeAbstractDeletePerformerSmartDeleteDialogCreateCenterPanelLambdaInlinedAddExtraActionDefaultClosure9x3(
        message("DockerDeleteProvider.button.select.all"), null, PlatformIcons.SELECT_ALL_ICON, this)
      decorator.addExtraAction(selectAll)

      val deselectAll = DockerRuntimeAbstractDeletePerformerSmartDeleteDialogCreateCenterPanelLambdaInlinedAddExtraActionDefaultClosure9x4(
        message("DockerDeleteProvider.button.deselect.all"), null, PlatformIcons.UNSELECT_ALL_ICON, this)
      decorator.addExtraAction(deselectAll)

      panel.add(decorator.createPanel(), BorderLayout.CENTER)
      // The hint goes below the toolbar-decorated tree, wrapped as a comment component.
      panel.add(ComponentPanelBuilder.createCommentComponent(message("DockerDeleteProvider.dialog.hint"), true, 100, true), BorderLayout.SOUTH)
      return panel
    }

    /**
     * Collects matches depth-first starting from the root. Which nodes count as checked is decided
     * by the predicate object passed to `findNodesRec`.
     */
    internal fun findCheckedNodes(): List<CheckedTreeNode> {
      val result = mutableListOf<CheckedTreeNode>()
      val rootNode = myTree.model.root as CheckedTreeNode
      findNodesRec(rootNode, result, DockerRuntimeAbstractDeletePerformerSmartDeleteDialogFindCheckedNodesClosure1x1)
      return result
    }

    internal fun findUncheckedNodes(): List<CheckedTreeNode> {
      val result = mutableListOf<CheckedTreeNode>()
      val rootNode = myTree.model.root as CheckedTreeNode
      findNodesRec(rootNode, result, DockerRuntimeAbstractDeletePerformerSmartDeleteDialogFindUncheckedNodesClosure1x1)
      return result
    }

    /**
     * In IntelliJ's check policy, checking a parent checks its children, and unchecking a child
     * unchecks its parent. Unchecking a parent or checking a child leaves the other level alone.
     */
    class MyCheckboxTree(rootNode: CheckedTreeNode) :
      CheckboxTree(MyCheckboxTreeCellRenderer(), rootNode, CheckboxTreeBase.CheckPolicy(true, false, false, true))

    private class MyCheckboxTreeCellRenderer : CheckboxTree.CheckboxTreeCellRenderer(true, false) {
      override fun customizeRenderer(tree: JTree?, value: Any?, selected: Boolean, expanded: Boolean, leaf: Boolean, row: Int, hasFocus: Boolean) {
        // The hidden root is a plain `CheckedTreeNode`, so it and any other foreign value render
        // nothing.
        val node = value as? MyCheckedTreeNode ?: return
        val userObject = node.userObject ?: return
        when (userObject) {
          is DockerApplicationDependenciesGraph.Node.Image -> {
            textRenderer.append(userObject.name)
            textRenderer.icon = DockerIcons.SingleImage
          }
          is DockerApplicationDependenciesGraph.Node.Container -> {
            textRenderer.icon = getContainerIcon(if (userObject.isRunning) DockerContainerStatus.Up.Running() else DockerContainerStatus.Stopped())
            val composeProject = userObject.composeProject
            if (composeProject == null) {
              textRenderer.append(userObject.name)
            }
            else {
              // A container in a compose project is labelled with the project in bold, followed by
              // the container name in plain text.
              textRenderer.append(message("DockerDeleteProvider.smart.delete.compose", composeProject), SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
              textRenderer.append(" ${userObject.name}")
            }
          }
          is DockerApplicationDependenciesGraph.Node.Volume -> {
            textRenderer.icon = DockerIcons.Volume
            // Volume names are passed through `shortenizeIfNeeded` with a limit of 25 to keep rows
            // compact.
            textRenderer.append(userObject.name.shortenizeIfNeeded(25))
          }
        }
      }
    }

    private class MyCheckedTreeNode(node: DockerApplicationDependenciesGraph.Node<*>) : CheckedTreeNode(node) {
      /**
       * The cast cannot fail for nodes built here, because the constructor always stores a
       * non-null graph node.
       */
      override fun getUserObject(): DockerApplicationDependenciesGraph.Node<*> {
        return super.getUserObject() as DockerApplicationDependenciesGraph.Node<*>
      }

      /**
       * Builds the subtree recursively from the graph's children. A node reachable from two
       * parents therefore gets a separate tree node under each parent, each with its own checkbox.
       */
      init {
        node.children.forEach { child: DockerApplicationDependenciesGraph.Node<*> -> add(MyCheckedTreeNode(child)) }
      }
    }

    companion object {
      /**
       * Pre-order traversal: a node is tested before its children, so the results list parents
       * ahead of their descendants. Children that are not `CheckedTreeNode` are skipped along with
       * their subtrees.
       */
      private fun findNodesRec(node: CheckedTreeNode, collector: MutableList<CheckedTreeNode>, predicate: (CheckedTreeNode) -> Boolean) {
        if (predicate(node)) {
          collector.add(node)
        }
        node.children().toList().filterIsInstance<CheckedTreeNode>().forEach { n: CheckedTreeNode -> findNodesRec(n, collector, predicate) }
      }
    }
  }
}
