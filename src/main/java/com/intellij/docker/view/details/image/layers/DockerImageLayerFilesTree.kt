/*
 * Shows the files of an image's layers as a Swing tree under a hidden root, with one wrapper
 * subtree per given root file node. Pressing Enter or double-clicking opens the selected node
 * through openFileInEditorIfPossible. A context menu offers the download and open actions, both
 * bound to this tree and image. The model is sorted by name at construction, and sortModel can
 * resort it later with any comparator. A private renderer draws each file's name, icon and size,
 * or a symlink's target, and marks previewable files.
 */
package com.intellij.docker.view.details.image.layers

import com.intellij.docker.agent.image.layers.DockerImageLayersAnalyzer
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerImageRuntime
import com.intellij.docker.ui.utils.appendSpace
import com.intellij.docker.ui.utils.asNlsSafe
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.fileTypes.ex.FileTypeManagerEx
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.UiUtils
import com.intellij.ui.ColoredTreeCellRenderer
import com.intellij.ui.PopupHandler
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.TreeUIHelper
import com.intellij.ui.treeStructure.Tree
import com.intellij.util.ui.tree.TreeUtil
import java.awt.event.KeyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.util.Comparator
import javax.swing.JTree
import javax.swing.KeyStroke
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import org.apache.commons.io.FileUtils

class DockerImageLayerFilesTree(private val image: DockerImageRuntime,
                                private val roots: Set<DockerImageLayersAnalyzer.Layer.LayerFileNode>,
                                private val project: Project) : Tree() {
  init {
    // Speed search lets the user type to jump to a matching row.
    TreeUIHelper.getInstance().installTreeSpeedSearch(this)
    val keyStrokes = arrayOf(
      KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0))
    UiUtils.addKeyboardAction(this, keyStrokes) {
      // When nothing is selected, or the selection is not a file wrapper, the keystroke does
      // nothing.
      val selectedNode = (lastSelectedPathComponent as? DockerImageLayerFileNodeWrapper)
      selectedNode?.openFileInEditorIfPossible(project, image)
    }
    addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        // Only double clicks open a file; single clicks are left to normal selection.
        if (e.clickCount == 2) {
          val selectedNode = (lastSelectedPathComponent as? DockerImageLayerFileNodeWrapper) ?: return
          selectedNode.openFileInEditorIfPossible(project, image)
        }
      }
    })
    // Hints to the tree UI that the model may be big.
    isLargeModel = true
    // Hiding the empty root makes the layers' root file nodes appear as top-level rows.
    isRootVisible = false
    showsRootHandles = true
    val root = DefaultMutableTreeNode()
    roots.forEach {
      root.add(DockerImageLayerFileNodeWrapper(it))
    }

    model = DefaultTreeModel(root)
    cellRenderer = DockerImageLayersTreeCellRenderer()
    PopupHandler.installPopupMenu(
      this,
      DefaultActionGroup(
        DockerImageLayerDownloadNonOpenableFile(this, image),
        DockerImageLayersOpenFileAction(this, image)), "unknown")
    // The initial order is by name, matching the default sort option.
    sortModel(DockerImageLayersSortByActionGroup.SortByOptions.NAME.comparator)
  }

  fun sortModel(comparator: Comparator<DockerImageLayerFileNodeWrapper>) {
    val sortedModel = model as DefaultTreeModel
    TreeUtil.sort(sortedModel, comparator)
    // Reload tells the view about the reordered nodes, which collapses it, so the tree is expanded
    // again up to three levels.
    sortedModel.reload()
    TreeUtil.expand(this, 3)
  }

  private class DockerImageLayersTreeCellRenderer : ColoredTreeCellRenderer() {
    override fun customizeCellRenderer(
      tree: JTree,
      value: Any?,
      selected: Boolean,
      expanded: Boolean,
      leaf: Boolean,
      row: Int,
      hasFocus: Boolean
    ) {

      // Ignores any other value, such as the plain hidden root.
      val node: DockerImageLayerFileNodeWrapper = value as? DockerImageLayerFileNodeWrapper ?: return
      val fileInfo = node.info
      if (fileInfo.link == null) {
        append("${node.name}")
        icon = if (fileInfo.isDirectory) AllIcons.Nodes.Folder else FileTypeManagerEx.getInstanceEx().getFileTypeByFileName(node.name).icon
        // Size is shown human-readable in grey, for example 2048 bytes becomes (2 KB).
        val sizeText = " (${FileUtils.byteCountToDisplaySize(node.size)})".asNlsSafe()
        append(sizeText, SimpleTextAttributes.GRAYED_ATTRIBUTES)
      }
      else {
        // Symlinks show their target, for example name -> target, with no size.
        append("${node.name}${" -> ${fileInfo.link}".asNlsSafe()}")
        icon = AllIcons.Nodes.Symlink
      }
      // Flags files that have a preview temp file, since only those can be opened in the editor.
      if (fileInfo.tempFileForPreviewPath != null) {
        appendSpace()
        append(DockerBundle.message("DockerImageLayersTab.element.openable"), SimpleTextAttributes.GRAYED_ITALIC_ATTRIBUTES)
      }
    }
  }
}
