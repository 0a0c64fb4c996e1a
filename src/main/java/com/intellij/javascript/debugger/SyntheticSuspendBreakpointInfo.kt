package com.intellij.javascript.debugger

import com.intellij.xdebugger.breakpoints.XBreakpoint

/**
 * What a pause is reported as: the IDE breakpoint it stopped at (null for a plain pause), or [SKIP] when the pause was not the
 * user's and the VM was already resumed.
 */
class SyntheticSuspendBreakpointInfo(val breakpoint: XBreakpoint<*>?) {
  val isSkipped: Boolean
    get() = this === SKIP

  companion object {
    @JvmField
    val SKIP: SyntheticSuspendBreakpointInfo = SyntheticSuspendBreakpointInfo(null)
  }
}
