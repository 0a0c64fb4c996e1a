// Stand-in for the script debugger's SuspendContext: what a paused VM reports (frames, script, breakpoints hit, exception).
package org.jetbrains.debugger

import org.jetbrains.concurrency.Promise

interface SuspendContext<out CALL_FRAME : CallFrame> {
  val script: Script?

  val topFrame: CALL_FRAME?

  val exceptionData: ExceptionData?
    get() = null

  /** The frames of the stack, loaded on request. */
  val frames: Promise<Array<CallFrame>>

  val breakpointsHit: List<Breakpoint>

  val hasUnresolvedBreakpointsHit: Boolean
    get() = false

  val vm: Vm
}
