/*
 * When evaluating the receiver succeeds, the node gets one child: a variable named this that holds
 * the evaluated value.
 */
package com.intellij.javascript.debugger

import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XValueChildrenList
import org.jetbrains.concurrency.Obsolescent
import org.jetbrains.concurrency.ObsolescentConsumer
import org.jetbrains.debugger.EvaluateResult
import org.jetbrains.debugger.VariableContext
import org.jetbrains.debugger.VariableImpl
import org.jetbrains.debugger.VariableView

class JavaScriptDebuggerViewSupportComputeReceiverVariableUsingEvaluateInvokeInlinedOnSuccessClosure1x1(obsolescent: Obsolescent,
                                                                                                         private val node: XCompositeNode, private val context: VariableContext) :
  ObsolescentConsumer<EvaluateResult>(obsolescent) {
  override fun accept(it: EvaluateResult) {
    // The view is built with the captured variable context. The true flag marks this single child
    // as the final batch for the node.
    node.addChildren(XValueChildrenList.singleton(VariableView(VariableImpl("this", it.value), context)), true)
  }
}
