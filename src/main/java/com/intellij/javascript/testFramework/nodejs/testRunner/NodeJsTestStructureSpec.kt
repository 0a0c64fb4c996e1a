/*
 * A leaf element of the Node.js test structure tree that holds the call, the callee reference, an
 * optional name expression, the name and an optional parent suit, and can be turned into a suit.
 */
package com.intellij.javascript.testFramework.nodejs.testRunner

import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSReferenceExpression

class NodeJsTestStructureSpec(
  private val callExpression: JSCallExpression,
  referenceExpression: JSReferenceExpression,
  nameExpression: JSExpression?,
  name: String,
  parent: NodeJsTestStructureSuit? = null
) : AbstractNodeJsTestStructureElement(callExpression, referenceExpression, nameExpression, name, parent) {

  companion object {
    /**
     * Builds a new suit from all five values of the spec; callExpression is private but still
     * readable from inside the companion.
     */
    fun convertToSuit(spec: NodeJsTestStructureSpec) = NodeJsTestStructureSuit(
      spec.callExpression,
      spec.referenceExpression,
      spec.nameExpression,
      spec.name,
      spec.parent
    )
  }
}
