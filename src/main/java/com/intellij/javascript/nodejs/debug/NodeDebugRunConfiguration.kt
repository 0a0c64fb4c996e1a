package com.intellij.javascript.nodejs.debug

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter

/**
 * A run configuration that runs node and can be debugged.
 */
interface NodeDebugRunConfiguration : RunConfiguration {
  fun getInterpreter(): NodeJsInterpreter?

  /**
   * The debug port the user set in the node options, or -1 for none.
   */
  fun getConfiguredDebugPort(): Int = -1

  /**
   * Whether the Run executor runs it (rather than only the debugger).
   */
  fun useRunExecutor(): Boolean = false
}
