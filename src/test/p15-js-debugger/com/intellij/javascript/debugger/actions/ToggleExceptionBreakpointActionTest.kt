/*
 * Checks ToggleExceptionBreakpointAction against the breakpoint manager of an opened project,
 * using an event whose data context carries only the project. Turning the toggle on, off and on
 * again must leave exactly one JavaScript exception breakpoint, and it must be enabled. So
 * switching off is expected not to remove the breakpoint, and switching on again reuses it.
 */
package com.intellij.javascript.debugger.actions

import com.intellij.javascript.debugger.breakpoints.JavaScriptExceptionBreakpointType
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.xdebugger.XDebuggerManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class ToggleExceptionBreakpointActionTest {
  @Test
  fun `pausing on exceptions adds the any-exception breakpoint once and turns it off and on`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val event = AnActionEvent.createFromDataContext("DebuggerToolbar", null, DataContext { if (it == CommonDataKeys.PROJECT.name) project else null })
    val action = ToggleExceptionBreakpointAction()
    // This is a lambda and not a value, so each call re-reads the current breakpoints from the
    // manager.
    val breakpoints = { XDebuggerManager.getInstance(project).breakpointManager.getBreakpoints(JavaScriptExceptionBreakpointType::class.java) }

    assertFalse(action.isSelected(event))
    action.setSelected(event, true)
    assertTrue(action.isSelected(event))
    action.setSelected(event, false)
    assertFalse(action.isSelected(event))
    action.setSelected(event, true)
    // After three toggles there is still one breakpoint and not two.
    assertEquals(1, breakpoints().size)
    assertTrue(breakpoints().single().isEnabled)
  }
}
