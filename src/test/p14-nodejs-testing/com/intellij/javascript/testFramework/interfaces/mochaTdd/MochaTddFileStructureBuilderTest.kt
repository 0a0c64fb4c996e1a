/*
 * Writes a Mocha TDD file, opens the folder with Launcher.run, and asks JsTestFileIndexingHandler
 * for the one builder that applies to it. The cached result is cast to MochaTddFileStructure. The
 * first test checks the suite tree, finding a test's element by suite path and name, and the
 * reverse lookup from a text range to a suite path and test name. The second checks that a
 * bodiless suite call in setup.js yields no suite.
 */
package com.intellij.javascript.testFramework.interfaces.mochaTdd

import com.intellij.javascript.testFramework.JsTestFileIndexingHandler
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class MochaTddFileStructureBuilderTest {
  private fun structureOf(dir: Path, name: String, text: String): MochaTddFileStructure {
    Files.writeString(dir.resolve(name), text)
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath("$dir/$name")!!) as JSFile
    // single() fails if no builder, or more than one, matches the file.
    return JsTestFileIndexingHandler.getFileStructureBuildersForFile(file).single().fetchCachedTestFileStructure(file) as MochaTddFileStructure
  }

  @Test
  fun `the suites and tests are read from a Mocha TDD file`(@TempDir dir: Path) {
    val text = """
      suite('math', function () {
        test('adds', function () {});
        suite('nested', function () {
          test('divides', function () {});
        });
        test('subtracts', function () {});
      });
      test('outside any suite', function () {});
      """.trimIndent()
    val structure = structureOf(dir, "math.js", text)
    // The test outside any suite is not among the top-level suites.
    assertEquals(listOf("math"), structure.topLevelSuites.map { it.name })
    assertEquals(listOf("adds", "nested", "subtracts"), structure.topLevelSuites[0].children.map { it.name })
    // The suite path starts at the outermost suite, and the element is the whole call without its
    // semicolon.
    assertEquals("test('divides', function () {})", structure.findPsiElement(listOf("math", "nested"), "divides")!!.text)

    // The range spans the 7 characters of the first "divides", inside the test's name string.
    val path = structure.findTestElementPath(TextRange.from(text.indexOf("divides"), 7))!!
    assertEquals(listOf("math", "nested"), path.suiteNames)
    assertEquals("divides", path.testName)
  }

  @Test
  fun `a first top-level suite without a body in a file not named like a test is no suite`(@TempDir dir: Path) {
    assertTrue(structureOf(dir, "setup.js", "suite('configured', options);\n").topLevelSuites.isEmpty())
  }
}
