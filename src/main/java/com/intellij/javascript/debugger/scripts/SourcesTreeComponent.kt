/*
 * Builds the scripts tree view for a debug session: a SimpleTree in a scroll pane whose
 * StructureTreeModel over SourcesTreeStructure is shown through an AsyncTreeModel. The same model
 * and structure are handed to the SourceTabManager. A right-click popup reads the selected
 * FileNode and shows the file action group for files or the directory group for directories.
 */
package com.intellij.javascript.debugger.scripts

import com.intellij.ide.browsers.BrowserFamily
import com.intellij.javascript.debugger.execution.JavaScriptDebugConfiguration
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.util.Disposer
import com.intellij.ui.PopupHandler
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.tree.AsyncTreeModel
import com.intellij.ui.tree.StructureTreeModel
import com.intellij.ui.treeStructure.SimpleTree
import com.intellij.ui.treeStructure.WeightBasedComparator
import java.awt.Component
import javax.swing.JComponent
import javax.swing.JScrollPane

class SourcesTreeComponent(sourceTabManager: SourceTabManager) {
  /**
   * The AsyncTreeModel built in init is registered under this disposable, so disposing it releases
   * that model.
   */
  internal val edtDisposable: Disposable = Disposer.newDisposable()

  private val tree = SimpleTree()
  val mainComponent: JScrollPane = ScrollPaneFactory.createScrollPane(tree)

  val debugProcess = sourceTabManager.debugProcess
  private val treeStructure = SourcesTreeStructure(sourceTabManager)
  /**
   * Nodes are sorted by WeightBasedComparator, and the model's lifetime is tied to debugProcess as
   * its parent disposable.
   */
  internal val structureTreeModel = StructureTreeModel(treeStructure, WeightBasedComparator(true), debugProcess)

  init {
    tree.isRootVisible = false
    tree.showsRootHandles = true
    tree.model = AsyncTreeModel(structureTreeModel, edtDisposable)

    sourceTabManager.setTreeModel(structureTreeModel, treeStructure)

    // The set-local-path action exists only when the session's run profile is a
    // JavaScriptDebugConfiguration; otherwise directories get no popup at all.
    val setLocalPathForScriptAction = if (debugProcess.session.runProfile is JavaScriptDebugConfiguration) {
      SetLocalPathForScriptAction(this)
    }
    else {
      null
    }

    val fileGroup = createPopupGroup()
    // directories only get a popup when the local path action is available
    val dirGroup = if (setLocalPathForScriptAction == null) null else DefaultActionGroup().apply {
      add(setLocalPathForScriptAction)
      // The action is appended to the file group too, after the actions createPopupGroup added.
      fileGroup.add(setLocalPathForScriptAction)
    }

    tree.addMouseListener(object : PopupHandler() {
      override fun invokePopup(comp: Component, x: Int, y: Int) {
        selectedNode?.let {
          // When dirGroup is null, right-clicking a directory shows nothing.
          val group = if (it.fileInfo.isFile) fileGroup else dirGroup
          if (group != null) {
            ActionManager.getInstance().createActionPopupMenu("SourcesTreeComponent", group).component.show(comp, x, y)
          }
        }
      }
    })
  }

  val selectedNode: FileNode?
    get() = tree.selectedNode as? FileNode

  val defaultFocusedComponent: JComponent
    get() = tree

  private fun createPopupGroup(): DefaultActionGroup {
    val group = DefaultActionGroup()
    group.add(OpenScriptSourceAction(this))
    val browser = debugProcess.connection.browser
    // A null browser counts the same as Chrome here, so both get the actual-source and source map
    // visualization actions.
    if (browser == null || browser.getFamily() === BrowserFamily.CHROME) {
      group.add(OpenActualScriptSourceAction(this))
      group.add(VisualizeScriptSourcemap(this))
    }
    return group
  }
}
