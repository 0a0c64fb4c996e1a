/*
 * A console node whose value is an expandable debugger tree. The root XValueNodeImpl lives in a
 * headless tree that is registered for disposal with parentDisposable. When the root reports that
 * it has loaded, its rendered value replaces the node's colored text, the listener removes itself
 * and loadPromise resolves with this node. Callers should therefore wait on loadPromise before
 * relying on the final text.
 */
package com.intellij.javascript.debugger.console

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.SimpleColoredText
import com.intellij.ui.SimpleTextAttributes
import com.intellij.xdebugger.impl.ui.tree.XDebuggerTreeListener
import com.intellij.xdebugger.impl.ui.tree.nodes.RestorableStateNode
import com.intellij.xdebugger.impl.ui.tree.nodes.XDebuggerTreeNode
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueTextRendererImpl

import javax.swing.Icon

import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.debugger.VariableView

class TreeRoot(text: @NlsSafe String,
               contentType: ConsoleViewContentType,
               private val variableView: VariableView,
               private val debugProcess: JavaScriptDebugProcess<*>,
               parentDisposable: Disposable,
               coloredText: SimpleColoredText? = null,
) : Node(text, contentType, coloredText) {

  val loadPromise = AsyncPromise<PrintableEntity>()
  /**
   * The tree is built lazily, but init reads rootNode, so in practice the tree is created during
   * construction.
   */
  val rootNode by lazy {
    val tree = HeadlessDebuggerTree(debugProcess.session.project, debugProcess.editorsProvider, debugProcess.session.currentPosition, "XDebugger.Inspect.Tree.Popup")
    val root: XValueNodeImpl = XValueNodeImpl(tree, null, text, variableView)
    tree.setRoot(root, false)
    tree.setSelectionRow(0)
    // Only the root node is expanded automatically when it loads.
    tree.expandNodesOnLoad { it == root }
    Disposer.register(parentDisposable, tree)
    root
  }

  init {
    // Sets placeholder text until the value renders. It also overwrites any coloredText passed to
    // the constructor.
    this.coloredText = SimpleColoredText(text, SimpleTextAttributes.REGULAR_ATTRIBUTES)
    rootNode.tree.addTreeListener(object : XDebuggerTreeListener {
      override fun nodeLoaded(node: RestorableStateNode, name: String) {
        if (node == rootNode) {
          val nodeText = SimpleColoredText()
          val renderer: XValueTextRendererImpl = XValueTextRendererImpl(nodeText)
          // Asserts that the root has a value presentation and renders it into nodeText through
          // the renderer.
          rootNode.valuePresentation!!.renderValue(renderer)
          this@TreeRoot.coloredText = nodeText

          // Removing the listener before resolving means later loads are ignored, so loadPromise
          // gets its result only once.
          rootNode.tree.removeTreeListener(this)
          loadPromise.setResult(this@TreeRoot)
        }
      }
    })
  }
  override fun getIcon(): Icon? = null
  override fun hasIcon() = false

  fun getRoot(): XDebuggerTreeNode = rootNode

  override val JSType = "tree"
  override fun getJSProps(): MutableMap<String, Any> {
    val props = super.getJSProps()
    // Overrides any inherited style classes with an empty list.
    props["styleClasses"] = emptyList<String>()
    return props
  }
}
