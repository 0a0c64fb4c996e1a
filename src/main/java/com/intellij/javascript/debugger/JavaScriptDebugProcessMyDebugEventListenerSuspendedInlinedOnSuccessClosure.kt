/*
 * Handles the breakpoint resolved for a suspension by moving the follow-up work onto a pooled
 * thread, where SuspendedBreakpointRunnable either resumes the VM or suspends at the breakpoint.
 */
package com.intellij.javascript.debugger

import com.intellij.openapi.application.ApplicationManager
import com.intellij.xdebugger.breakpoints.XBreakpoint
import org.jetbrains.debugger.ContextDependentAsyncResultConsumer
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.SuspendContext
import org.jetbrains.debugger.Vm

class JavaScriptDebugProcessMyDebugEventListenerSuspendedInlinedOnSuccessClosure(
  suspendContext: SuspendContext,
  private val process: JavaScriptDebugProcess<*>,
  private val vm: Vm,
  private val context: SuspendContext,
  private val script: Script) : ContextDependentAsyncResultConsumer<XBreakpoint<*>?>(suspendContext) {
  override fun accept(result: XBreakpoint<*>?, vm: Vm) {
    // Uses this.vm, the Vm given to the constructor, not the vm argument of accept; a null result
    // is passed on unchanged.
    ApplicationManager.getApplication().executeOnPooledThread(SuspendedBreakpointRunnable(result, process, this.vm, context, script))
  }
}
