// Stand-in for the DevTools protocol client's breakpoint: a breakpoint set in a Chromium or Node VM and the locations it resolved to.
package org.jetbrains.wip

import org.jetbrains.debugger.Breakpoint
import org.jetbrains.debugger.BreakpointTarget
import org.jetbrains.debugger.Location
import java.util.concurrent.CopyOnWriteArrayList

class WipBreakpointImpl(override val target: BreakpointTarget, override val line: Int, override val column: Int,
                        override val condition: String?) : Breakpoint {
  /** The VM's id for the breakpoint, once it is set. */
  @Volatile
  var breakpointId: String? = null
    internal set

  override val enabled: Boolean
    get() = true

  override val actualLocations: MutableList<Location> = CopyOnWriteArrayList()

  override val isResolved: Boolean
    get() = actualLocations.isNotEmpty()

  override fun toString(): String = "$target:$line:$column"
}
