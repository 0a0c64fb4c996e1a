/*
 * Checks the two breakpoint types that the JavaScript debugger registers once the host starts. The
 * line type is asked about each line of a four-line script and about a text file. The exception
 * type is checked for its default settings and for loading saved properties.
 */
package com.intellij.javascript.debugger.breakpoints

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.xdebugger.breakpoints.XBreakpointType
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JavaScriptBreakpointTypeTest {
  @Test
  fun `the registered line breakpoint type takes code lines of scripts only`(@TempDir folder: Path) {
    val script = Files.writeString(folder.resolve("app.js"), "let a = 1\n\n// note\nconsole.log(a)\n")
    val text = Files.writeString(folder.resolve("notes.txt"), "let a = 1\n")
    val report = Launcher.run(arrayOf(folder.toString())) {}
    // Any startup failure whose class name mentions javascript.debugger fails here with the list,
    // before the type lookups run.
    assertEquals(emptyList<Any>(), report.failures.filter { "javascript.debugger" in it.className })
    val project = report.project!!
    // single also asserts that exactly one such type is registered.
    val type = XBreakpointType.EXTENSION_POINT_NAME.extensionList.filterIsInstance<JavaScriptBreakpointType>().single()
    val file = LocalFileSystem.getInstance().findFileByPath(script.toString())!!

    assertTrue(type.canPutAt(file, 0, project))
    assertFalse(type.canPutAt(file, 1, project))
    assertFalse(type.canPutAt(file, 2, project))
    assertTrue(type.canPutAt(file, 3, project))
    assertFalse(type.canPutAt(file, 7, project))
    // The same first line placed in a .txt file is rejected.
    assertFalse(type.canPutAt(LocalFileSystem.getInstance().findFileByPath(text.toString())!!, 0, project))
  }

  @Test
  fun `the registered exception breakpoint type names the exception it stops on`(@TempDir folder: Path) {
    Launcher.run(arrayOf(folder.toString())) {}
    val type = XBreakpointType.EXTENSION_POINT_NAME.extensionList.filterIsInstance<JavaScriptExceptionBreakpointType>().single()
    // Fresh properties do not limit stopping to uncaught exceptions.
    val properties = type.createProperties()
    assertFalse(properties.uncaughtOnly)
    // Both the exception name and the uncaughtOnly flag must carry over from the loaded object.
    properties.loadState(JavaScriptExceptionBreakpointProperties().apply { exceptionName = "TypeError"; uncaughtOnly = true })
    assertEquals("TypeError", properties.exceptionName)
    assertTrue(properties.uncaughtOnly)
  }
}
