// Stand-in for the script debugger's ScopeVariablesGroup: one scope of a paused frame as a group of the variables tree.
package org.jetbrains.debugger

import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XNamedValue
import com.intellij.xdebugger.frame.XValueChildrenList
import com.intellij.xdebugger.frame.XValueNode
import com.intellij.xdebugger.frame.XValuePlace
import org.jetbrains.debugger.frame.CallFrameView

class ScopeVariablesGroup(override val scope: Scope, override val parent: CallFrameView) : XNamedValue(createScopeNodeName(scope)), VariableContext {
  override val evaluateContext: EvaluateContext
    get() = parent.evaluateContext

  override val viewSupport: DebuggerViewSupport
    get() = parent.viewSupport

  override val vm: Vm?
    get() = parent.vm

  override fun watchableAsEvaluationExpression(): Boolean = parent.watchableAsEvaluationExpression()

  override fun computePresentation(node: XValueNode, place: XValuePlace) {
    node.setPresentation(null, null, "", true)
  }

  override fun computeChildren(node: XCompositeNode) {
    memberFilter.onSuccess { filter ->
      scope.variablesHost.get().onSuccess { variables ->
        val list = XValueChildrenList(variables.size)
        for (variable in variables) {
          if (filter.isMemberVisible(variable)) list.add(VariableView(filter.rawNameToSource(variable), variable, this))
        }
        // the filter's additional variables follow, but for those a scope variable already shows under the same name
        val shown = (0 until list.size()).map { list.getName(it) }.toSet()
        for (variable in filter.additionalVariables) {
          if (variable.name !in shown) list.add(VariableView(variable.name, variable, this))
        }
        // the frame's own (first, local) scope ends with the frame's receiver, `this`, as the view support computes it
        if (scope.type == ScopeType.LOCAL && parent.callFrame.variableScopes.firstOrNull() === scope) {
          node.addChildren(list, false)
          viewSupport.computeReceiverVariable(this, parent.callFrame, node)
            .onSuccess { node.addChildren(XValueChildrenList.EMPTY, true) }
            .onError { node.addChildren(XValueChildrenList.EMPTY, true) }
        }
        else {
          node.addChildren(list, true)
        }
      }.onError { node.setErrorMessage(it.message ?: it.toString()) }
    }.onError { node.setErrorMessage(it.message ?: it.toString()) }
  }
}

/** The scope's kind as a word ("Local", "Closure"), with its function or class name when it has one. */
fun createScopeNodeName(scope: Scope): String {
  val name = scope.type.name.lowercase().replaceFirstChar { it.uppercase() }
  val description = scope.description
  return if (description.isNullOrEmpty()) name else "$name ($description)"
}
