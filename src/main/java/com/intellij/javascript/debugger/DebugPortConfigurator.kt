/*
 * Holds a debug port for a command-line debug configurator.
 */
package com.intellij.javascript.debugger

open class DebugPortConfigurator protected constructor(val debugPort: Int) : CommandLineDebugConfigurator {
  companion object {
    /**
     * Port 0 passes, but any negative port, such as -1, gives null.
     */
    fun new(debugPort: Int): DebugPortConfigurator? = if (debugPort >= 0) DebugPortConfigurator(debugPort) else null
  }
}
