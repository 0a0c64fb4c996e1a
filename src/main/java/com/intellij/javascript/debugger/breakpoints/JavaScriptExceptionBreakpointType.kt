/*
 * Registers the exception breakpoint type, creating properties that name no exception class and
 * labelling each breakpoint with its class name.
 */
package com.intellij.javascript.debugger.breakpoints

import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XBreakpointType

/** JavaScript exception breakpoints: pause when an exception (of a class, or any) is thrown. */
class JavaScriptExceptionBreakpointType :
  XBreakpointType<XBreakpoint<JavaScriptExceptionBreakpointProperties>, JavaScriptExceptionBreakpointProperties>(
    "javascript-exception", JSDebuggerBundle.message("javascript.exception.breakpoint.title")) {

  /**
   * A new breakpoint stops on any exception until a class name is set.
   */
  override fun createProperties(): JavaScriptExceptionBreakpointProperties = JavaScriptExceptionBreakpointProperties()

  /**
   * A breakpoint with no class name is shown with the bundle's label for any exception.
   */
  override fun getDisplayText(breakpoint: XBreakpoint<JavaScriptExceptionBreakpointProperties>): String {
    val name = breakpoint.properties.exceptionName
    return if (name == null) JSDebuggerBundle.message("javascript.exception.breakpoint.any") else name
  }
}
