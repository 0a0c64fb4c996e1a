// Stand-in for the script debugger's VariableContext: where a variable lives (its frame, scope or parent value) and how to evaluate there.
package org.jetbrains.debugger

import org.jetbrains.concurrency.Promise

interface VariableContext {
  val evaluateContext: EvaluateContext

  /** Name of the variable this context belongs to, null for a frame or scope. */
  val variableName: String?
    get() = null

  val parent: VariableContext?
    get() = null

  fun watchableAsEvaluationExpression(): Boolean

  val viewSupport: DebuggerViewSupport

  val memberFilter: Promise<MemberFilter>
    get() = viewSupport.getMemberFilter(this)

  val scope: Scope?
    get() = null

  val vm: Vm?
    get() = parent?.vm
}
