package com.intellij.javascript.debugger.console

/** How a debug process's console printer treats messages; a process may give its own. */
open class ConsolePrinterSettings {
  /** Whether a message's data repeats the previous one, so that only the repeat count of the shown message grows. */
  open fun messageDataEquals(previous: Any?, current: Any?): Boolean = previous != null && previous == current
}
