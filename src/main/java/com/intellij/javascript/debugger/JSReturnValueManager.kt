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

  /** The return value of the last step's top frame: the frame was paused at its return, so the next step leaves it. */
  @Volatile
  private var returning: Value? = null

  fun enable(state: Boolean) {
    enabled = state
    if (!state) {
      lastReturnValue = null
      returning = null
    }
  }

  /**
   * Called on each step's pause: a frame paused at its return shows its own return value; the step after it is back in the
   * caller, which shows what the left frame returned.
   */
  open fun updateReturnValue(context: SuspendContext<*>) {
    val returnValue = if (enabled) context.topFrame?.returnValue else null
    lastReturnValue = returnValue ?: returning
    returning = returnValue
  }
}
