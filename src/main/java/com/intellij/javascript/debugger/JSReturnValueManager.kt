package com.intellij.javascript.debugger

import com.intellij.javascript.debugger.settings.JavaScriptDebuggerSettings
import org.jetbrains.debugger.SuspendContext
import org.jetbrains.debugger.values.Value

/** Keeps the value the last stepped-out function returned, while watching return values is on. */
open class JSReturnValueManager {
  @Volatile
  var enabled: Boolean = JavaScriptDebuggerSettings.getInstance().isWatchReturnValues
    private set

  @Volatile
  var lastReturnValue: Value? = null
    private set

  fun enable(state: Boolean) {
    enabled = state
    if (!state) {
      lastReturnValue = null
    }
  }

  /** Called on each step's pause: takes the top frame's return value, or forgets the last one. */
  open fun updateReturnValue(context: SuspendContext<*>) {
    lastReturnValue = if (enabled) context.topFrame?.returnValue else null
  }
}
