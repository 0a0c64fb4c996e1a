/*
 * Turns the result of setting a VM breakpoint into the breakpoint, whether new or existing; any
 * other result raises AssertionError naming its class.
 */
package com.intellij.javascript.debugger

import org.jetbrains.debugger.Breakpoint
import org.jetbrains.debugger.BreakpointManager

internal object JavaScriptLineBreakpointManagerDoRunToLocationResultToBreakpointClosure : (BreakpointManager.SetBreakpointResult) -> Breakpoint {
  override fun invoke(result: BreakpointManager.SetBreakpointResult): Breakpoint {
    return when (result) {
      is BreakpointManager.BreakpointCreated -> result.breakpoint
      is BreakpointManager.BreakpointExist -> result.existingBreakpoint
      else -> throw AssertionError(result.javaClass)
    }
  }
}
