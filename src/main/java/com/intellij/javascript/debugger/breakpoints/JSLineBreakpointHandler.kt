package com.intellij.javascript.debugger.breakpoints

import com.intellij.javascript.debugger.JavaScriptLineBreakpointManager
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.intellij.xdebugger.breakpoints.XLineBreakpointType
import org.jetbrains.debugger.Vm

/** Sets line breakpoints of one type in each VM as they are added. */
class JSLineBreakpointHandler(breakpointTypeClass: Class<out XLineBreakpointType<*>>, manager: JavaScriptLineBreakpointManager) :
  JSLineBreakpointHandlerBase(breakpointTypeClass, manager) {

  override fun doRegisterBreakpoint(vm: Vm, breakpoint: XLineBreakpoint<*>) {
    manager.setBreakpoint(vm, breakpoint)
  }
}
