// Stand-in for the script debugger's CallFrame: one frame of a paused VM.
package org.jetbrains.debugger

import org.jetbrains.debugger.values.Value

interface CallFrame {
  val variableScopes: List<Scope>

  val evaluateContext: EvaluateContext

  /** 0-based */
  val line: Int

  /** 0-based */
  val column: Int

  val functionName: String?

  val isFromAsyncStack: Boolean

  val returnValue: Value?

  /** An object that is the same for this frame across pauses, to tell whether stepping left it. */
  val equalityObject: Any
}
