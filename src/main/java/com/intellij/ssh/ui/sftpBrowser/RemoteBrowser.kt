package com.intellij.ssh.ui.sftpBrowser

import com.intellij.openapi.Disposable
import java.awt.BorderLayout
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTree
import javax.swing.border.Border
import javax.swing.tree.TreePath

/**
 * A tree of a remote file system to pick a file or folder from; [pathToExpand] is opened and selected at start.
 */
open class RemoteBrowser(
  val provider: RemoteBrowserProvider,
  foldersOnly: Boolean,
  parentDisposable: Disposable,
  pathToExpand: String? = null,
  border: Border? = null,
) : JPanel(BorderLayout()) {
  val model: RemoteBrowserTreeModel = RemoteBrowserTreeModel(provider, parentDisposable, foldersOnly)
  val tree: JTree = object : JTree(model) {
    // a row shows its file's name (the root's as the provider names it)
    override fun convertValueToText(value: Any?, selected: Boolean, expanded: Boolean, leaf: Boolean, row: Int, hasFocus: Boolean): String =
      (value as? RemoteBrowserTreeModel.Companion.Node)?.state?.name ?: super.convertValueToText(value, selected, expanded, leaf, row, hasFocus)
  }

  init {
    tree.isRootVisible = true
    tree.showsRootHandles = true
    add(JScrollPane(tree), BorderLayout.CENTER)
    if (border != null) setBorder(border)
    if (pathToExpand != null) {
      try {
        expandPath(pathToExpand)
      }
      catch (t: Throwable) {
        if (provider.isUnexpectedException(t)) RemoteBrowserTreeModel.Companion.Node.logger.error(t)
        else RemoteBrowserTreeModel.Companion.Node.logger.info("Can't expand $pathToExpand: ${t.message}")
      }
    }
  }

  /**
   * Opens the folders down to [path] as far as they exist and selects the last one found.
   */
  fun expandPath(path: String) {
    var node = model.root
    var treePath = TreePath(node)
    for (name in provider.pathStringToNames(path)) {
      node = node.children.value.firstOrNull { it.state.name == name } ?: break
      treePath = treePath.pathByAddingChild(node)
    }
    tree.expandPath(treePath)
    tree.selectionPath = treePath
    tree.scrollPathToVisible(treePath)
  }

  /**
   * The path of the selected node, or null when nothing is selected.
   */
  fun getSelectedPath(): String? {
    val selection = tree.selectionPath ?: return null
    return provider.pathToString(selection.path.map { it as RemoteBrowserTreeModel.Companion.Node }.toMutableList())
  }
}
