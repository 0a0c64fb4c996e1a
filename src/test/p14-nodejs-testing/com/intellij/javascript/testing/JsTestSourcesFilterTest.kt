/*
 * Writes a test file and a plain module into one directory, opens it as a project, and asks
 * TestSourcesFilter about each file.
 */
package com.intellij.javascript.testing

import com.intellij.openapi.roots.TestSourcesFilter
import com.intellij.openapi.vfs.LocalFileSystem
import host.Launcher
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/** The registered test-sources filter takes a JS file declaring tests for a test source, and no other file. */
class JsTestSourcesFilterTest {
  @Test
  fun `a JS file declaring tests is a test source`(@TempDir dir: Path) {
    Files.writeString(dir.resolve("math.test.js"), "describe('math', () => {\n  it('adds', () => {});\n});\n")
    Files.writeString(dir.resolve("math.js"), "export function add(a, b) { return a + b; }\n")
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    // The helper resolves a name under the directory through the local file system, and !! fails
    // the test if the file is not found.
    val file = { name: String -> LocalFileSystem.getInstance().findFileByPath("$dir/$name")!! }

    assertTrue(TestSourcesFilter.isTestSources(file("math.test.js"), project))
    assertFalse(TestSourcesFilter.isTestSources(file("math.js"), project))
  }
}
