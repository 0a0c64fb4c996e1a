/*
 * Runs the follow-up of a suspension: with no breakpoint it resumes the VM, otherwise it handles
 * the breakpoint's log expression and suspends with a context built from the suspend context and
 * script.
 */
package com.intellij.javascript.debugger

import com.intellij.xdebugger.breakpoints.XBreakpoint
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.SuspendContext
import org.jetbrains.debugger.Vm

class SuspendedBreakpointRunnable(private val result: Any?,
                                  private val process: JavaScriptDebugProcess<*>,
                                  private val vm: Vm,
                                  private val context: SuspendContext,
                                  private val script: Script) : Runnable {
  override fun run() {
    if (result == null) {
      process.resume(vm)
    }
    else {
      // Any non-null result must be an XBreakpoint or the cast throws.
      val breakpoint = result as XBreakpoint<*>
      process.processBreakpointLogExpressionAndSuspend(breakpoint, process.createSuspendContext(context, script), context)
    }
  }
}
