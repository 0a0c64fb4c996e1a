// Stand-in for the script debugger's Breakpoint: a breakpoint set in the VM.
package org.jetbrains.debugger

interface Breakpoint {
  val target: BreakpointTarget

  /** 0-based */
  val line: Int

  /** 0-based, -1 for none */
  val column: Int

  val condition: String?

  val enabled: Boolean

  /** Whether the VM resolved the breakpoint to an actual location. */
  val isResolved: Boolean

  val actualLocations: List<Location>
    get() = emptyList()
}
