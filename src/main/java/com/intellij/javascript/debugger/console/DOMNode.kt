package com.intellij.javascript.debugger.console

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.navigation.ItemPresentation
import javax.swing.Icon

/** A DOM node of the page shown as an element tree; its children are asked of [provider] when the page expands it. */
class DOMNode private constructor(val node: ItemPresentation, val provider: WebConsoleView.DOMPresentationProvider, contentType: ConsoleViewContentType)
  : Node(node.presentableText ?: "", contentType) {

  override val JSType: String
    get() = if (provider.hasChildren(node)) "dom-tree" else "dom-node"

  val children: List<DOMNode>
    get() = provider.getChildren(node).map { DOMNode(it, provider, contentType) }

  override fun getIcon(): Icon? = node.getIcon(false)

  override fun hasIcon(): Boolean = getIcon() != null

  companion object {
    @JvmStatic
    fun createDOMNode(node: ItemPresentation, provider: WebConsoleView.DOMPresentationProvider, contentType: ConsoleViewContentType): DOMNode =
      DOMNode(node, provider, contentType)
  }
}
