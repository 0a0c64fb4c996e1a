/*
 * A container element of the Node.js test structure tree. It takes the same five constructor
 * values as a spec and also owns one node that stores nested specs or suits. Adding, listing and
 * exposing children all delegate to that node.
 */
package com.intellij.javascript.testFramework.nodejs.testRunner

import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSReferenceExpression

class NodeJsTestStructureSuit(
  callExpression: JSCallExpression,
  referenceExpression: JSReferenceExpression,
  nameExpression: JSExpression?,
  name: String,
  parent: NodeJsTestStructureSuit? = null
) : AbstractNodeJsTestStructureElement(callExpression, referenceExpression, nameExpression, name, parent) {

  /**
   * The one child store for this suit: addChild, getChildren and node all go through this node.
   */
  private val myNode = NodeJsTestStructureNode()

  val node: NodeJsTestStructureNode
    get() = myNode

  fun addChild(child: AbstractNodeJsTestStructureElement) {
    myNode.addChild(child)
  }

  /**
   * Overrides the base class's children so that a suit reports exactly what was added through
   * addChild.
   */
  override fun getChildren(): List<AbstractNodeJsTestStructureElement> {
    return myNode.getChildren()
  }
}
