/*
 * Launches the host on a folder holding a .map file and a script. It then checks two things: no
 * load failure comes from a javascript.debugger class, and only the .map file gets the source-map
 * file type.
 */
package com.intellij.javascript.debugger.sourcemap

import com.intellij.openapi.vfs.LocalFileSystem
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class SourceMapFileTypeTest {
  @Test
  fun `the descriptor loads and map files open as source maps`(@TempDir folder: Path) {
    val map = Files.writeString(folder.resolve("app.js.map"), """{"version":3,"sources":["app.ts"],"mappings":"AAAA"}""")
    val script = Files.writeString(folder.resolve("app.js"), "let a = 1\n")
    val report = Launcher.run(arrayOf(folder.toString())) {}
    // Failures are filtered by class name so that problems from other plug-ins loaded in the same
    // run do not fail this test.
    assertEquals(emptyList<Any>(), report.failures.filter { "javascript.debugger" in it.className })
    assertSame(SourceMapFileType.INSTANCE, LocalFileSystem.getInstance().findFileByPath(map.toString())!!.fileType)
    // The plain .js file, which sits next to the map, must get some other file type.
    assertNotSame(SourceMapFileType.INSTANCE, LocalFileSystem.getInstance().findFileByPath(script.toString())!!.fileType)
  }
}
