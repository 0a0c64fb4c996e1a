/*
 * Mirrors changes to one variable node's children in a Swing tree model onto the bridge, tagging
 * each call with the callback id. An event counts as belonging to the node when the event path's
 * last component equals the node's own last path component. Inserts add children and removals
 * remove them. A change removes the affected indices and then adds the changed children back at
 * those indices. Structure changes are ignored.
 */
package com.intellij.javascript.debugger.console

import com.intellij.xdebugger.impl.ui.tree.nodes.XDebuggerTreeNode

import javax.swing.event.TreeModelEvent
import javax.swing.event.TreeModelListener

class WebConsoleHistoryViewJSBridgeImplExpandVariableListenerClosure(private val variableNode: XDebuggerTreeNode,
                                                                     private val bridge: WebConsoleHistoryView.JSBridgeImpl,
                                                                     private val callbackId: Int) : TreeModelListener {
  override fun treeNodesChanged(e: TreeModelEvent) {
    // Events with no child indices are skipped, because the children are replaced by index.
    if (e.treePath.lastPathComponent == variableNode.path.lastPathComponent && e.childIndices != null) {
      // The old entries are removed before the changed children are added at the same indices.
      bridge.removeChildren(e.childIndices, callbackId)
      bridge.addChildren(callbackId, e.children, e.childIndices)
    }
  }

  override fun treeNodesInserted(e: TreeModelEvent) {
    if (e.treePath.lastPathComponent == variableNode.path.lastPathComponent) {
      bridge.addChildren(callbackId, e.children, e.childIndices)
    }
  }

  override fun treeStructureChanged(e: TreeModelEvent?) {
  }

  override fun treeNodesRemoved(e: TreeModelEvent) {
    if (e.treePath.lastPathComponent == variableNode.path.lastPathComponent) {
      bridge.removeChildren(e.childIndices, callbackId)
    }
  }
}
