/*
 * Shows and flips the project's catch-all JavaScript exception breakpoint: isSelected reports
 * whether one exists and is enabled, and setSelected enables or disables it, creating it when it
 * is turned on and none exists. Both find it through findAnyExceptionBreakpoint, so exception
 * breakpoints that name a class are never touched.
 */
package com.intellij.javascript.debugger.actions

import com.intellij.icons.AllIcons
import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.javascript.debugger.breakpoints.JavaScriptExceptionBreakpointProperties
import com.intellij.javascript.debugger.breakpoints.JavaScriptExceptionBreakpointType
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XBreakpointType

/** The debugger toolbar's "pause on exceptions": turns the exception breakpoint for any exception on and off. */
class ToggleExceptionBreakpointAction : ToggleAction(JSDebuggerBundle.message("action.toggle.exception.breakpoint.text"),
                                                      JSDebuggerBundle.message("action.toggle.exception.breakpoint.description"),
                                                      AllIcons.Debugger.Db_db_object), DumbAware {
  /**
   * Update, and so isSelected, runs on a background thread and only reads the breakpoint manager's
   * state.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun isSelected(e: AnActionEvent): Boolean {
    val project = e.project ?: return false
    // Unchecked both when no catch-all breakpoint exists and when it exists but is disabled.
    return findAnyExceptionBreakpoint(project)?.isEnabled == true
  }

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    val project = e.project ?: return
    val breakpoint = findAnyExceptionBreakpoint(project)
    // An existing breakpoint is only enabled or disabled, never removed, so its uncaughtOnly
    // setting stays.
    if (breakpoint != null) {
      breakpoint.isEnabled = state
    }
    else if (state) {
      // Turning off with no breakpoint does nothing. Turning on creates one with default
      // properties, whose exceptionName is null, so the next lookup finds it; nothing happens if
      // the type is not registered.
      val type = XBreakpointType.findType(JavaScriptExceptionBreakpointType::class.java) ?: return
      XDebuggerManager.getInstance(project).breakpointManager.addBreakpoint(type, type.createProperties())
    }
  }

  /** The exception breakpoint that names no exception class, so stops on any. */
  private fun findAnyExceptionBreakpoint(project: Project): XBreakpoint<JavaScriptExceptionBreakpointProperties>? =
    XDebuggerManager.getInstance(project).breakpointManager.getBreakpoints(JavaScriptExceptionBreakpointType::class.java)
      .firstOrNull { it.properties.exceptionName == null }
}
