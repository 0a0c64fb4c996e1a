package com.intellij.javascript.debugger.nashorn

import com.intellij.debugger.SourcePosition
import com.intellij.debugger.ui.breakpoints.LineBreakpoint
import com.intellij.javascript.debugger.breakpoints.JavaScriptLineBreakpointProperties
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.breakpoints.XBreakpoint

/**
 * A JavaScript line breakpoint in a script that Nashorn runs: a Java line breakpoint on the script's class. A breakpoint in
 * a source that a source map generated the script from stops at the generated line instead.
 */
internal class NashornLineBreakpoint(project: Project, xBreakpoint: XBreakpoint<*>, private val generatedPosition: SourcePosition?)
  : LineBreakpoint<JavaScriptLineBreakpointProperties>(project, @Suppress("UNCHECKED_CAST") (xBreakpoint as XBreakpoint<JavaScriptLineBreakpointProperties>)) {
  override fun getSourcePosition(): SourcePosition? = generatedPosition ?: super.getSourcePosition()
}
