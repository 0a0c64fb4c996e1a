// Stand-in for the script debugger's BreakpointManager: sets and removes a VM's breakpoints.
package org.jetbrains.debugger

import org.jetbrains.concurrency.Promise

interface BreakpointManager {
  val breakpoints: Iterable<Breakpoint>

  val regExpBreakpointSupported: Boolean
    get() = false

  fun setBreakpoint(target: BreakpointTarget,
                    line: Int,
                    column: Int = -1,
                    url: com.intellij.util.Url? = null,
                    condition: String? = null,
                    ignoreCount: Int = -1): SetBreakpointResult

  fun remove(breakpoint: Breakpoint): Promise<*>

  fun removeAll(): Promise<*>

  fun isBreakOnFirstStatement(context: SuspendContext<*>): Boolean = false

  fun flush(breakpoint: Breakpoint): Promise<*>

  fun setBreakOnException(catchMode: ExceptionCatchMode): Promise<*>

  interface SetBreakpointResult

  data class BreakpointExist(val existingBreakpoint: Breakpoint) : SetBreakpointResult

  data class BreakpointCreated(val breakpoint: Breakpoint, val isRegistered: Promise<out Breakpoint>) : SetBreakpointResult
}
