/*
 * Builds the breakpoint list fresh on each invocation by querying the breakpoint manager for one
 * breakpoint type and filtering the result through the current session.
 */
package com.intellij.javascript.debugger

import com.intellij.javascript.debugger.breakpoints.JSLineBreakpointHandler
import com.intellij.xdebugger.breakpoints.XBreakpointHandler
import com.intellij.xdebugger.breakpoints.XBreakpointManager
import com.intellij.xdebugger.impl.XDebugSessionImpl

/**
 * Collects the line breakpoints of the handler's type that are active in the current debug session.
 */
class JavaScriptDebugProcessMyDebugEventListenerProcessActiveBreakpointsBreakpointsClosure(
  private val breakpointManager: XBreakpointManager,
  private val breakpointHandler: XBreakpointHandler<*>,
  private val process: JavaScriptDebugProcess<*>
) : () -> List<*> {
  override fun invoke(): List<*> {
    // The handler must be a JSLineBreakpointHandler or the cast throws; if the session is not an
    // XDebugSessionImpl, every breakpoint counts as inactive and the returned list is empty.
    return breakpointManager.getBreakpoints((breakpointHandler as JSLineBreakpointHandler).breakpointTypeClass).filter {
      (process.session as? XDebugSessionImpl)?.isBreakpointActive(it) ?: false
    }
  }
}
