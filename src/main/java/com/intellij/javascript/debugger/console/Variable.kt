/*
 * Wraps a debugger tree node as a console node and reports its kind and properties for rendering.
 * JSType is chosen from the shape of the wrapped node. getJSProps adds style classes and, when the
 * node has a link, appends the link text and its inline CSS to lists the base class put in the
 * map.
 */
package com.intellij.javascript.debugger.console

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.openapi.application.runReadAction
import com.intellij.ui.SimpleColoredText
import com.intellij.xdebugger.impl.ui.tree.nodes.MessageTreeNode
import com.intellij.xdebugger.impl.ui.tree.nodes.XDebuggerTreeNode
import javax.swing.Icon

class Variable : Node {
  constructor(text: String, contentType: ConsoleViewContentType, variable: XDebuggerTreeNode, coloredText: SimpleColoredText? = null) :
    super(text, contentType, coloredText) {
    this.variable = variable
  }

  /**
   * The icon is read under a read action.
   */
  public override fun hasIcon(): Boolean = runReadAction {
    return@runReadAction variable.icon != null
  }

  override val JSType: String
    get() {
      // The checks run in order, so a non-leaf node that has a link still reports "tree".
      if (variable is MessageTreeNode) {
        return "message-tree-node"
      }
      else if (!variable.isLeaf) {
        return "tree"
      }
      else if (variable.link != null) {
        return "tree-link"
      }
      else {
        return "text"
      }
    }

  override fun getJSProps(): MutableMap<String, Any> {
      val jsProps = super.getJSProps()
      jsProps["styleClasses"] = jSStyles

      val link = variable.link
      if (link != null) {
        // The casts assume the base props hold mutable lists; appending to both keeps the link
        // text paired with its style at the same index.
        val list = jsProps["text"] as MutableList<String>
        list.add(link.linkText)

        val list1 = jsProps["inlineStyles"] as MutableList<String>
        val attributes = link.textAttributes.toTextAttributes()
        list1.add(textAttributesToInlineCss(attributes))
      }

      return jsProps
    }

  private val jSStyles: List<String>
    get() = if (JSType == "text") listOf(getSelectorName(contentType)) else emptyList()

  override fun getIcon(): Icon? = runReadAction<Icon?> { return@runReadAction variable.icon }

  val variable: XDebuggerTreeNode
}
