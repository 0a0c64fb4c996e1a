/*
 * Writes Jest-style test files, opens the folder with Launcher.run, and reads their test tree
 * through JasmineFileStructureBuilder. The first test covers how describe, it and test calls, with
 * .only and .skip, become suites and specs. It also checks that the cached structure is reused
 * while the file is unchanged, and covers lookups by name path, by text position and through
 * JsTestFqn. The second checks that an unfinished "describe.(" call is dropped without losing the
 * suite before it.
 */
package com.intellij.javascript.testFramework.jasmine

import com.intellij.javascript.testFramework.util.JsTestFqn
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.lang.javascript.psi.JSTestFileType
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JasmineFileStructureBuilderTest {
  @Test
  fun `the test tree is read from a Jest test file`(@TempDir dir: Path) {
    val text = """
      describe("math", () => {
        it("adds", () => {});
        describe.only("nested", function () {
          test("divides", () => {});
        });
        helper("not a test", () => {});
      });
      test.skip("top", () => {});
      """.trimIndent()
    Files.writeString(dir.resolve("math.test.js"), text)
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath("$dir/math.test.js")!!) as JSFile

    val structure = JasmineFileStructureBuilder.getInstance().fetchCachedTestFileStructure(file)
    // test.skip still makes a top-level spec, and helper(...) inside math is not taken as a test.
    assertEquals(listOf("math", "top"), structure.children.map { it.name })
    val math = structure.children[0] as JasmineSuiteStructure
    // describe.only still counts as a suite named "nested".
    assertEquals(listOf("adds", "nested"), math.children.map { it.name })
    assertEquals(listOf("divides"), math.findChildSuite("nested")!!.children.map { it.name })
    assertTrue(structure.children[1] is JasmineSpecStructure)
    // kept with the file while it is unchanged
    assertSame(structure, JasmineFileStructureBuilder.getInstance().fetchCachedTestFileStructure(file))

    val divides = structure.findJasmineElement(listOf("math", "nested"), "divides")!!
    assertEquals("test(\"divides\", () => {})", divides.enclosingPsiElement.text)
    // The suite path must start at the outermost suite, so "nested" alone finds nothing.
    assertNull(structure.findJasmineElement(listOf("nested"), "divides"))

    // the element at a place in the file: the innermost suite or test around it
    val offset = text.indexOf("() => {});\n  });")
    val path = structure.findTestElementPath(TextRange(offset, offset))!!
    assertEquals(listOf("math", "nested"), path.suiteNames)
    assertEquals("divides", path.testName)
    // helper lies in math but is no test, so the path stops at the suite and has no test name.
    val suitePath = structure.findTestElementPath(TextRange.from(text.indexOf("helper"), 6))!!
    assertEquals(listOf("math"), suitePath.allNames)
    assertNull(suitePath.testName)

    // A JASMINE JsTestFqn with the same names navigates to the same PSI element the structure
    // holds.
    assertSame(math.children[0].enclosingPsiElement,
               JsTestFqn(JSTestFileType.JASMINE, listOf("math"), "adds").findNavigationElement(file))
  }

  @Test
  fun `a call whose member name is not typed yet leaves the rest of the test tree`(@TempDir dir: Path) {
    Files.writeString(dir.resolve("edit.test.js"), "describe(\"math\", () => {});\ndescribe.(\"typing\", () => {});\n")
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath("$dir/edit.test.js")!!) as JSFile
    // The unfinished call is dropped, and the suite before it survives.
    assertEquals(listOf("math"), JasmineFileStructureBuilder.getInstance().fetchCachedTestFileStructure(file).children.map { it.name })
  }
}
