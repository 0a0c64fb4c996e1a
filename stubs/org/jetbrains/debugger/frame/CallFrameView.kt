// Stand-in for the script debugger's CallFrameView: a VM call frame as a frame of the debugger's frames list.
package org.jetbrains.debugger.frame

import com.intellij.ui.ColoredTextContainer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator
import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.frame.XValueChildrenList
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.DebuggerViewSupport
import org.jetbrains.debugger.EvaluateContext
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.SourceInfo
import org.jetbrains.debugger.VariableContext
import org.jetbrains.debugger.Vm

/**
 * Wraps a VM call frame as a debugger stack frame: its children are one scope group per scope in
 * the frame's order, its label is the function name (anonymous when empty) with the file and
 * 1-based line, and the view support creates its evaluator on first use.
 */
class CallFrameView @JvmOverloads constructor(val callFrame: CallFrame,
                                              override val viewSupport: DebuggerViewSupport,
                                              val script: Script? = null,
                                              private val sourceInfo: SourceInfo? = null,
                                              isInLibraryContent: Boolean? = null,
                                              override val vm: Vm? = null) : XStackFrame(), VariableContext {
  val isInLibraryContent: Boolean = isInLibraryContent ?: (sourceInfo != null && viewSupport.isInLibraryContent(sourceInfo, script))

  private val frameEvaluator by lazy { viewSupport.createFrameEvaluator(this) }

  override val evaluateContext: EvaluateContext
    get() = callFrame.evaluateContext

  override fun watchableAsEvaluationExpression(): Boolean = true

  /** The member filter of one of this frame's scopes. */
  fun getMemberFilter(scope: org.jetbrains.debugger.Scope): org.jetbrains.concurrency.Promise<org.jetbrains.debugger.MemberFilter> =
    viewSupport.getMemberFilter(object : VariableContext by this {
      override val scope = scope
      override val parent: VariableContext = this@CallFrameView
    })

  override fun getEqualityObject(): Any = callFrame.equalityObject

  override fun getEvaluator(): XDebuggerEvaluator = frameEvaluator

  override fun getSourcePosition(): SourceInfo? = sourceInfo

  override fun computeChildren(node: XCompositeNode) {
    node.setAlreadySorted(true)
    val scopes = callFrame.variableScopes
    val list = XValueChildrenList(scopes.size)
    for (scope in scopes) list.add(org.jetbrains.debugger.ScopeVariablesGroup(scope, this))
    node.addChildren(list, true)
  }

  override fun customizePresentation(component: ColoredTextContainer) {
    val name = callFrame.functionName?.ifEmpty { null } ?: "anonymous"
    component.append(name, SimpleTextAttributes.REGULAR_ATTRIBUTES)
    if (sourceInfo != null) {
      component.append(", ${sourceInfo.file.name}:${sourceInfo.line + 1}", SimpleTextAttributes.GRAYED_ATTRIBUTES)
    }
  }
}
