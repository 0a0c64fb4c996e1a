/*
 * Handles a successful evaluation of a breakpoint's log expression while the program is suspended.
 * It moves the follow-up work onto a pooled application thread, passing the result string,
 * breakpoint and both suspend contexts.
 */
package com.intellij.javascript.debugger

import com.intellij.openapi.application.ApplicationManager
import com.intellij.xdebugger.breakpoints.XBreakpoint
import org.jetbrains.debugger.ContextDependentAsyncResultConsumer
import org.jetbrains.debugger.SuspendContext
import org.jetbrains.debugger.Vm

/**
 * The context argument goes only to the base consumer. suspendContext is kept separately for the
 * pooled task.
 */
class JavaScriptDebugProcessProcessBreakpointLogExpressionAndSuspendInlinedOnSuccessClosure constructor(context: SuspendContext, private val process: JavaScriptDebugProcess<*>,
                                                                                                        private val breakpoint: XBreakpoint<*>,
                                                                                                        private val xSuspendContext: JavaScriptSuspendContext,
                                                                                                        private val suspendContext: SuspendContext) : ContextDependentAsyncResultConsumer<String>(context) {
  /**
   * The evaluated string may be null and is forwarded unchanged. The vm argument is not passed on.
   */
  override fun accept(v8String: String?, vm: Vm) {
    ApplicationManager.getApplication().executeOnPooledThread(
      JavaScriptDebugProcessProcessBreakpointLogExpressionAndSuspendInlinedOnSuccessClosure1x1(v8String, process, breakpoint, xSuspendContext, suspendContext))
  }
}
