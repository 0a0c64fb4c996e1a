/*
 * Sets a line breakpoint in a VM only when it resolves to at least one location and the resolution
 * reports a source-mapped location; otherwise nothing is registered for that VM.
 */
package com.intellij.javascript.debugger.breakpoints

import com.intellij.javascript.debugger.JavaScriptLineBreakpointManager
import com.intellij.javascript.debugger.scripts.VmScriptFile
import com.intellij.openapi.util.Ref
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.intellij.xdebugger.breakpoints.XLineBreakpointType
import org.jetbrains.debugger.Vm

class JSSourceMapOnlyBreakpointHandler(breakpointTypeClass: Class<out XLineBreakpointType<*>>, manager: JavaScriptLineBreakpointManager) :
  JSLineBreakpointHandlerBase(breakpointTypeClass, manager) {

  override fun doRegisterBreakpoint(vm: Vm, breakpoint: XLineBreakpoint<*>) {
    // getActualLocations fills this Ref, and it is read after the call to decide whether the
    // breakpoint is set.
    val hasSourceMappedLocation = Ref(false)
    // This is null when the breakpoint is not in a VmScriptFile, so no specific script is passed
    // for resolution.
    val file = breakpoint.sourcePosition?.file as? VmScriptFile
    val actualLocations = manager.getActualLocations(breakpoint, vm, null, file?.script, null, hasSourceMappedLocation, false)
    if (!actualLocations.isEmpty() && hasSourceMappedLocation.get()!!) {
      manager.setBreakpoint(vm, breakpoint)
    }
  }
}
