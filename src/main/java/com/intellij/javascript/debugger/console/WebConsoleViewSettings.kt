package com.intellij.javascript.debugger.console

/** Which messages the debugger console shows, by level and source. */
class WebConsoleViewSettings {
  var showErrors: Boolean = true
  var showWarnings: Boolean = true
  var showInfo: Boolean = true
  var showLog: Boolean = true
  var showDebug: Boolean = true
  var showNetwork: Boolean = true

  /** Whether some kind of message is hidden. */
  fun areFiltersApplied(): Boolean = !(showErrors && showWarnings && showInfo && showLog && showDebug && showNetwork)
}
