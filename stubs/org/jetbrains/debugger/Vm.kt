// Stand-in for the script debugger's Vm: a connected JavaScript VM and its managers.
package org.jetbrains.debugger

interface Vm {
  val debugListener: DebugEventListener

  val attachStateManager: AttachStateManager

  val evaluateContext: EvaluateContext?

  val scriptManager: ScriptManager

  val breakpointManager: BreakpointManager

  val suspendContextManager: SuspendContextManager<out CallFrame>

  val presentableName: String
    get() = "main loop"

  val childVMs: MutableList<Vm>

  /** Sets which exceptions pause the VM. */
  fun setBreakOnException(catchMode: ExceptionCatchMode): org.jetbrains.concurrency.Promise<*> = breakpointManager.setBreakOnException(catchMode)
}
