/*
 * Turns a JavaScript breakpoint into a Java-side Nashorn line breakpoint for a Java debug process.
 * The source position goes through the process's Nashorn source map handler, if one is stored on
 * the process, to find the generated position. The breakpoint is still created when that position
 * is null.
 */
package com.intellij.javascript.debugger.nashorn

import com.intellij.debugger.engine.DebugProcessImpl
import com.intellij.debugger.engine.JavaBreakpointHandler
import com.intellij.debugger.ui.breakpoints.Breakpoint
import com.intellij.javascript.debugger.breakpoints.JavaScriptBreakpointType
import com.intellij.openapi.diagnostic.Logger
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XBreakpointProperties

private val LOGGER = Logger.getInstance(NashornJSBreakpointHandler::class.java)

class NashornJSBreakpointHandler(process: DebugProcessImpl) : JavaBreakpointHandler(JavaScriptBreakpointType::class.java, process) {
  override fun createJavaBreakpoint(xBreakpoint: XBreakpoint<out XBreakpointProperties<*>>): Breakpoint<*>? {
    val sourceMapHandler = myProcess.getUserData(NASHORN_SOURCE_MAP_HANDLER_KEY)
    val generatedPosition = sourceMapHandler?.value?.getGeneratedPosition(xBreakpoint.sourcePosition)
    val nashornBreakpoint = NashornLineBreakpoint(myProcess.project, xBreakpoint, generatedPosition)
    // The guard skips building the message, including its nested path lookups, when debug logging
    // is off.
    if (LOGGER.isDebugEnabled) {
      LOGGER.debug("Breakpoint for ${xBreakpoint.sourcePosition?.file?.path}:${xBreakpoint.sourcePosition?.line} mapped to ${generatedPosition?.let { "${it.file.virtualFile.path}:${it.line}" } ?: "nothing"}")
    }
    // The breakpoint is initialized before being handed back to the Java breakpoint handler.
    return nashornBreakpoint.init() as Breakpoint<*>
  }
}
