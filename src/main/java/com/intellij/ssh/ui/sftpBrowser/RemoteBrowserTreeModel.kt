/*
 * Presents a remote file tree to Swing by wrapping each RemoteBrowserNodeState in a Node that
 * builds its child Nodes lazily from state.children and caches them. The model's methods check
 * that each argument is a Node and then delegate to it. Tree work runs on a background invoker
 * that is tied to parentDisposable. To refresh a folder, call clearCachedData on its Node and then
 * reload with its path.
 */
package com.intellij.ssh.ui.sftpBrowser

import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.ClearableLazyValue
import com.intellij.ui.tree.LeafState
import com.intellij.util.concurrency.Invoker
import com.intellij.util.concurrency.InvokerSupplier
import com.intellij.util.ui.tree.AbstractTreeModel
import java.util.Enumeration
import javax.swing.tree.TreeNode
import javax.swing.tree.TreePath

class RemoteBrowserTreeModel(
  connectionProvider: RemoteBrowserProvider,
  val parentDisposable: Disposable,
  val foldersOnly: Boolean
) : AbstractTreeModel(), InvokerSupplier {
  val root = Node(null, connectionProvider.getRootNode(foldersOnly), foldersOnly)
  /**
   * Handed out through InvokerSupplier, so tree clients run model calls on a background thread
   * without a read action. That keeps the lazy child listing off the UI thread.
   */
  private val myInvoker: Invoker = Invoker.forBackgroundThreadWithoutReadAction(parentDisposable)

  override fun getRoot(): Any = root

  override fun getInvoker(): Invoker {
    return myInvoker
  }

  override fun getChild(parent: Any?, index: Int): Any {
    return when (parent) {
      !is Node -> typeError(parent)
      else -> parent.getChildAt(index)
    }
  }

  override fun getChildCount(parent: Any?): Int {
    return when (parent) {
      !is Node -> typeError(parent)
      else -> parent.getChildCount()
    }
  }

  override fun isLeaf(node: Any?): Boolean {
    return when (node) {
      !is Node -> typeError(node)
      else -> node.isLeaf()
    }
  }

  override fun getIndexOfChild(parent: Any?, child: Any?): Int {
    return when {
      parent !is Node -> typeError(parent)
      child !is Node -> typeError(child)
      else -> parent.getIndex(child)
    }
  }

  /**
   * The Nothing return type lets each when branch type-check. The message shows "null" when the
   * argument is null.
   */
  private fun typeError(node: Any?): Nothing {
    error("Node doesn't have compatible type. Expected: RemoteBrowserTreeModel.Node Found: ${node?.javaClass?.name}")
  }

  /**
   * This only fires a structure change for the subtree. It does not drop cached children, so
   * without Node.clearCachedData the same list is shown again.
   */
  fun reload(treePath: TreePath) {
    treeStructureChanged(treePath, null, null)
  }

  companion object {
    class Node(private val parentNode: Node?,
               val state: RemoteBrowserNodeState,
               val foldersOnly: Boolean
    ) : TreeNode, LeafState.Supplier {

      /**
       * Built on the first access and reused until drop(). Each child receives this node as its
       * parent.
       */
      val children: ClearableLazyValue<List<Node>> = ClearableLazyValue.create {
        state.children.value.map { Node(this, it, foldersOnly) }
      }

      /**
       * The state cache is cleared first, so the next children access maps fresh state data into
       * new Node objects.
       */
      fun clearCachedData() {
        state.clearCachedData()
        children.drop()
      }

      companion object {
        val logger = logger<RemoteBrowser>()
      }

      override fun getParent(): TreeNode? = parentNode

      override fun getChildAt(childIndex: Int): TreeNode {
        return children.value[childIndex]
      }

      override fun getChildCount(): Int {
        return children.value.size
      }

      /**
       * Node does not override equals, so this matches by identity. A null node, or a node from a
       * list that was since dropped, gives -1.
       */
      override fun getIndex(node: TreeNode?): Int {
        return children.value.indexOf(node)
      }

      override fun getAllowsChildren(): Boolean {
        return state.isDir
      }

      override fun isLeaf(): Boolean {
        return !state.isDir
      }

      /**
       * Neither the child list nor its iterator is created until the first hasMoreElements or
       * nextElement call.
       */
      override fun children(): Enumeration<out TreeNode> {
        return Enumerator(lazy { children.value })
      }

      private class Enumerator(val list: Lazy<List<Node>>) : Enumeration<TreeNode> {
        val listIterator by lazy { list.value.listIterator() }
        override fun hasMoreElements(): Boolean {
          return listIterator.hasNext()
        }

        override fun nextElement(): TreeNode {
          return listIterator.next()
        }

      }

      /**
       * A folder whose children are not loaded yet reports NEVER, so this check never forces a
       * load. For example, an empty folder reports NEVER until its list has been built, and ALWAYS
       * after that.
       */
      override fun getLeafState(): LeafState {
        return if (state.isDir) {
          if (children.isCached && children.value.isEmpty()) LeafState.ALWAYS
          else LeafState.NEVER
        } else {
          LeafState.ALWAYS
        }
      }

      override fun toString(): String {
        return "RemoteTreeModel.Node: ${state.name} ${state.nameOverride?.let { "(overriden to: $it" } ?: ""}"
      }
    }
  }
}
