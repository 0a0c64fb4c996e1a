// Stand-in for the script debugger's BasicDebuggerViewSupport: the plain way to show a VM's values, itself the default member filter.
package org.jetbrains.debugger

import com.intellij.xdebugger.evaluation.XDebuggerEvaluator
import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XValueNode
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.frame.CallFrameView
import org.jetbrains.debugger.values.ObjectValue
import org.jetbrains.debugger.values.Value
import javax.swing.Icon

open class BasicDebuggerViewSupport : MemberFilter, DebuggerViewSupport {
  protected val defaultMemberFilterPromise: Promise<MemberFilter> = Promises.resolvedPromise(this)

  override fun computeObjectPresentation(value: ObjectValue, variable: Variable, context: VariableContext, node: XValueNode, icon: Icon) {
    VariableView.setObjectPresentation(value, icon, node)
  }

  override fun computeArrayPresentation(value: Value, variable: Variable, context: VariableContext, node: XValueNode, icon: Icon) {
    VariableView.setArrayPresentation(value, context, icon, node)
  }

  override fun createFrameEvaluator(frame: CallFrameView): XDebuggerEvaluator = PromiseDebuggerEvaluator(frame)

  override fun getMemberFilter(context: VariableContext): Promise<MemberFilter> = defaultMemberFilterPromise

  override fun computeReceiverVariable(context: VariableContext, callFrame: CallFrame, node: XCompositeNode): Promise<*> {
    return callFrame.evaluateContext.evaluate("this").onSuccess {
      node.addChildren(com.intellij.xdebugger.frame.XValueChildrenList.singleton(VariableView(VariableImpl("this", it.value), context)), false)
    }
  }
}
