/*
 * Tests NashornJSBreakpointHandler against a JVM debuggee whose class carries a Nashorn script
 * name and app.js as its source file. stopsAtPrint builds a DebugProcessImpl on that VM, takes the
 * handler from the registered factories and registers a JavaScript line breakpoint. It then checks
 * that a JDI breakpoint request appears only after the script class is prepared, and that
 * unregistering removes it. awaitCommands sits between each handler call and the check of the VM's
 * requests. Both tests expect the stop at app.js's print line, whether the breakpoint is set in
 * app.js itself or in the mapped app.ts.
 */
package com.intellij.javascript.debugger.nashorn

import com.intellij.debugger.engine.DebugProcessImpl
import com.intellij.debugger.engine.JavaBreakpointHandlerFactory
import com.intellij.debugger.engine.events.DebuggerCommandImpl
import com.intellij.javascript.debugger.breakpoints.JavaScriptBreakpointType
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.breakpoints.XBreakpointType
import com.sun.jdi.VMDisconnectedException
import com.sun.jdi.event.BreakpointEvent
import com.sun.jdi.event.ClassPrepareEvent
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class NashornJSBreakpointHandlerTest {
  @Test
  fun `a JavaScript line breakpoint waits for Nashorn's script class and stops the debuggee at the script line`(@TempDir folder: Path) {
    val script = Files.writeString(folder.resolve("app.js"), "// app\n\nvar a = 1, b = 2\nvar less = a < b\nprint(less)\n")
    stopsAtPrint(folder, script, 4)
  }

  @Test
  fun `a breakpoint in the source of a mapped script stops at its generated line before any frame read the map`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("app.js"), "// app\n\nvar a = 1, b = 2\nvar less = a < b\nprint(less)\n")
    // app.js's line 5 (print) was generated from app.ts's line 10
    Files.writeString(folder.resolve("app.js.map"), "{\"version\":3,\"sources\":[\"app.ts\"],\"names\":[],\"mappings\":\";;;;AASE\"}")
    stopsAtPrint(folder, Files.writeString(folder.resolve("app.ts"), "\n".repeat(9) + "  print(less)\n"), 9)
  }

  /** A breakpoint at [line] of [script] stops the debuggee at app.js's line 5 (print). */
  private fun stopsAtPrint(folder: Path, script: Path, line: Int) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // launchScriptClass returns the VM stopped after its start event, before the script class is
    // loaded.
    val vm = NashornPositionManagerFactoryTest().launchScriptClass(folder.resolve("classes"))
    try {
      val process = DebugProcessImpl(project, GlobalSearchScope.allScope(project), vm)
      process.positionManager // the host joins the position managers (and so the source map handler) as the process starts
      // Exactly one registered factory must yield a NashornJSBreakpointHandler for this process.
      val handler = JavaBreakpointHandlerFactory.EP_NAME.extensionList.map { it.createHandler(process) }.single { it is NashornJSBreakpointHandler }
      val file = LocalFileSystem.getInstance().findFileByPath(script.toString())!!
      val type = XBreakpointType.EXTENSION_POINT_NAME.extensionList.filterIsInstance<JavaScriptBreakpointType>().single()
      val breakpoint = XDebuggerManager.getInstance(project).breakpointManager.addLineBreakpoint(type, file.url, line, type.createBreakpointProperties(file, line))

      handler.registerBreakpoint(breakpoint)
      awaitCommands(process)
      // the script class is not loaded yet: the breakpoint is set when Nashorn prepares it
      assertTrue(vm.eventRequestManager().breakpointRequests().isEmpty())
      // The prepare event is handed to the requests manager directly. The next resumeUntil can
      // only catch the print line if the breakpoint was set in response.
      process.requestsManager.processClassPrepared(process, NashornPositionManagerFactoryTest().resumeUntil<ClassPrepareEvent>(vm))
      val hit = NashornPositionManagerFactoryTest().resumeUntil<BreakpointEvent>(vm)
      // JDI lines are 1-based, so 5 is print(less).
      assertEquals(5, hit.location().lineNumber())

      handler.unregisterBreakpoint(breakpoint, false)
      awaitCommands(process)
      // After unregistering, no breakpoint request may remain in the VM.
      assertTrue(vm.eventRequestManager().breakpointRequests().isEmpty())
    }
    finally {
      // the debuggee may have ended on its own once resumed
      try { vm.exit(0) } catch (_: VMDisconnectedException) {}
    }
  }

  /**
   * Schedules a no-op command and waits up to 30 s for it to run. Because the manager thread takes
   * commands in queue order, anything the handler queued earlier has run by then.
   */
  private fun awaitCommands(process: DebugProcessImpl) {
    val done = CountDownLatch(1)
    process.managerThread.schedule(object : DebuggerCommandImpl() {
      override fun action() = done.countDown()
    })
    assertTrue(done.await(30, TimeUnit.SECONDS))
  }
}
