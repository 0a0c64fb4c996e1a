/*
 * Provides shared register and unregister logic for JavaScript line breakpoint handlers. Both
 * operations first work out which VMs a breakpoint applies to. Registration then hands each VM to
 * the subclass, while unregistration removes the breakpoint from each VM through the shared
 * manager.
 */
package com.intellij.javascript.debugger.breakpoints

import com.intellij.javascript.debugger.JavaScriptLineBreakpointManager
import com.intellij.javascript.debugger.scripts.VmScriptFile
import com.intellij.xdebugger.breakpoints.XBreakpointHandler
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.intellij.xdebugger.breakpoints.XLineBreakpointType
import org.jetbrains.debugger.Vm

abstract class JSLineBreakpointHandlerBase(breakpointTypeClass: Class<out XLineBreakpointType<*>>,
                                           val manager: JavaScriptLineBreakpointManager) :
  XBreakpointHandler<XLineBreakpoint<*>>(breakpointTypeClass) {

  override fun registerBreakpoint(breakpoint: XLineBreakpoint<*>) {
    for (vm in getVMsOfBreakpoint(breakpoint)) {
      doRegisterBreakpoint(vm, breakpoint)
    }
  }

  /**
   * Called once for each VM that registerBreakpoint resolves for the breakpoint.
   */
  protected abstract fun doRegisterBreakpoint(vm: Vm, breakpoint: XLineBreakpoint<*>)

  override fun unregisterBreakpoint(breakpoint: XLineBreakpoint<*>, temporary: Boolean) {
    for (vm in getVMsOfBreakpoint(breakpoint)) {
      manager.removeBreakpoint(vm, breakpoint, temporary)
    }
  }

  /**
   * A breakpoint inside a VmScriptFile belongs only to that script's VM. Any other file, or a
   * missing source position, targets every VM the debug process collects.
   */
  private fun getVMsOfBreakpoint(breakpoint: XLineBreakpoint<*>): List<Vm> {
    val sourcePosition = breakpoint.sourcePosition
    val file = sourcePosition?.file
    if (file is VmScriptFile) {
      return listOf<Vm>(file.script.vm)
    }
    else {
      return manager.debugProcess.collectVMs
    }
  }
}
