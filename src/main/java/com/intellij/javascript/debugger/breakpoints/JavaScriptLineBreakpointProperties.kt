package com.intellij.javascript.debugger.breakpoints

import com.intellij.xdebugger.breakpoints.XBreakpointProperties

/** What a JavaScript line breakpoint keeps besides its line: which lambda of the line it stops in (null for the whole line). */
class JavaScriptLineBreakpointProperties : XBreakpointProperties<JavaScriptLineBreakpointProperties>() {
  var lambdaOrdinal: Int? = null

  override fun getState(): JavaScriptLineBreakpointProperties = this

  override fun loadState(state: JavaScriptLineBreakpointProperties) {
    lambdaOrdinal = state.lambdaOrdinal
  }
}
