/*
 * Handles a failed evaluation of a breakpoint's log expression while the program is suspended. It
 * does no work itself: it hands the Throwable, breakpoint, log expression and both suspend
 * contexts to a task on a pooled application thread.
 */
package com.intellij.javascript.debugger

import com.intellij.openapi.application.ApplicationManager
import com.intellij.xdebugger.breakpoints.XBreakpoint
import org.jetbrains.debugger.ContextDependentAsyncResultConsumer
import org.jetbrains.debugger.SuspendContext
import org.jetbrains.debugger.Vm

/**
 * The context argument goes only to the base consumer. suspendContext is stored separately and
 * forwarded to the pooled task.
 */
class JavaScriptDebugProcessProcessBreakpointLogExpressionAndSuspendInlinedOnErrorClosure(context: SuspendContext, private val process: JavaScriptDebugProcess<*>, private val breakpoint: XBreakpoint<*>,
                                                                                          private val logExpression: String,
                                                                                          private val xSuspendContext: JavaScriptSuspendContext,
                                                                                          private val suspendContext: SuspendContext) : ContextDependentAsyncResultConsumer<Throwable>(context) {
  /**
   * The parameter named callFrame holds the evaluation error. The vm argument is not passed on.
   */
  override fun accept(callFrame: Throwable, vm: Vm) {
    ApplicationManager.getApplication().executeOnPooledThread(
      JavaScriptDebugProcessProcessBreakpointLogExpressionAndSuspendInlinedOnErrorClosure1x1(callFrame, process, breakpoint, logExpression, xSuspendContext, suspendContext))
  }
}
