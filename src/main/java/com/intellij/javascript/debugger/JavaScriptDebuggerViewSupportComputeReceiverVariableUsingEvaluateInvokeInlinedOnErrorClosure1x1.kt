/*
 * When evaluating the receiver fails, the node gets an empty child list marked as the last batch,
 * so it finishes loading with no children.
 */
package com.intellij.javascript.debugger

import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XValueChildrenList
import org.jetbrains.concurrency.Obsolescent
import org.jetbrains.concurrency.ObsolescentConsumer

class JavaScriptDebuggerViewSupportComputeReceiverVariableUsingEvaluateInvokeInlinedOnErrorClosure1x1 constructor(obsolescent: Obsolescent, private val node: XCompositeNode) :
  ObsolescentConsumer<Throwable>(obsolescent) {
  /**
   * The error is not shown or logged here.
   */
  override fun accept(it: Throwable) {
    node.addChildren(XValueChildrenList.EMPTY, true)
  }
}
