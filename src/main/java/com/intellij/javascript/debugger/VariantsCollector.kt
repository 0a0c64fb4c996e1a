package com.intellij.javascript.debugger

import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement
import com.intellij.util.SmartList

/** Collects the calls of the line, from the position on, whose callee resolves to a declared function: the smart step into variants. */
class VariantsCollector : LineVisitor() {
  var variants: MutableList<FunctionStepIntoVariant>? = null
    private set

  override fun visitJSCallExpression(node: JSCallExpression) {
    val methodExpression = node.methodExpression as? JSReferenceExpression ?: return
    val function = methodExpression.multiResolve(false).firstOrNull()?.element as? JSQualifiedNamedElement ?: return
    val list = variants ?: SmartList<FunctionStepIntoVariant>().also { variants = it }
    list.add(FunctionStepIntoVariant(node, function))
  }
}
