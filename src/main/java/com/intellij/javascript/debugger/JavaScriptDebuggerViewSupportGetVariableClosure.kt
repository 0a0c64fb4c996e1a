/*
 * Walks a JavaScript PSI tree looking for a parameter or variable whose name equals
 * variableSourceName. It stores a match in the shared AtomicReference, which the caller reads
 * after the walk.
 */
package com.intellij.javascript.debugger

import com.intellij.lang.javascript.psi.JSElementVisitor
import com.intellij.lang.javascript.psi.JSParameter
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.psi.PsiElement
import java.util.concurrent.atomic.AtomicReference

class JavaScriptDebuggerViewSupportGetVariableClosure internal constructor(private val result: AtomicReference<JSVariable?>, private val variableSourceName: String) : JSElementVisitor() {
  /**
   * Descends into children only while no match is stored, so the walk stops expanding subtrees
   * once result is set.
   */
  override fun visitElement(node: PsiElement) {
    if (result.get() == null) {
      node.acceptChildren(this)
    }
  }

  override fun visitJSParameter(node: JSParameter) {
    // On a match the node is stored and its own children are skipped. Otherwise the base visitor
    // handles the node.
    if (variableSourceName == node.name) {
      result.set(node)
    }
    else {
      super.visitJSParameter(node)
    }
  }

  override fun visitJSVariable(node: JSVariable) {
    if (variableSourceName == node.name) {
      result.set(node)
    }
    else {
      super.visitJSVariable(node)
    }
  }
}
