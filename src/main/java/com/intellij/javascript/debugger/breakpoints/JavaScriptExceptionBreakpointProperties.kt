package com.intellij.javascript.debugger.breakpoints

import com.intellij.xdebugger.breakpoints.XBreakpointProperties

/** An exception breakpoint stops on exceptions of the named class (any class when null), or only on uncaught ones. */
class JavaScriptExceptionBreakpointProperties : XBreakpointProperties<JavaScriptExceptionBreakpointProperties>() {
  var exceptionName: String? = null

  var uncaughtOnly: Boolean = false

  override fun getState(): JavaScriptExceptionBreakpointProperties = this

  override fun loadState(state: JavaScriptExceptionBreakpointProperties) {
    exceptionName = state.exceptionName
    uncaughtOnly = state.uncaughtOnly
  }
}
