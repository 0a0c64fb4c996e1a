/*
 * Copies a debugger variable's value as pretty-printed JSON. The action appears only for tree
 * nodes backed by a VariableView. For each selected node, it evaluates JSON.stringify on the
 * variable's expression in that variable's own evaluate context, and the resulting string goes to
 * the value collector.
 */
package com.intellij.javascript.debugger.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.xdebugger.impl.ui.tree.actions.XCopyValueAction
import com.intellij.xdebugger.impl.ui.tree.actions.XFetchValueActionBase
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl
import org.jetbrains.debugger.EvaluateContext
import org.jetbrains.debugger.VariableView

internal class CopyJsonAction : XCopyValueAction() {
  override fun update(e: AnActionEvent) {
    // The action starts hidden; only isEnabled turns visibility on, and only for nodes whose
    // container is a VariableView.
    e.presentation.isVisible = false
    super.update(e)
  }

  override fun isEnabled(event: AnActionEvent, node: XValueNodeImpl): Boolean {
    val result = node.valueContainer is VariableView
    event.presentation.isVisible = result
    return result
  }

  override fun addToCollector(paths: List<XValueNodeImpl>, node: XValueNodeImpl, valueCollector: XFetchValueActionBase.ValueCollector) {
    // The slot index is reserved before the asynchronous evaluation, so the later result lands in
    // this node's place among the collected values.
    val nodeIndex = valueCollector.acquire()
    val variable = node.valueContainer as VariableView
    // A spacing argument of 2 indents nested members by two spaces, so {a:1} becomes three lines
    // of text.
    variable.evaluateContext.evaluate("JSON.stringify(${variable.evaluationExpression}, null, 2)")
      .onSuccess { valueCollector.evaluationComplete(nodeIndex, it.value.valueString!!) }
  }
}
