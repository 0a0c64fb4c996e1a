/*
 * Checks the JavaScript test-generation support that is looked up by language. It covers which
 * element a text position maps to, where the test file goes and what the prompt says. Files are
 * written into the temporary folder before the host starts on it, so the project sees them. The
 * chosen function goes first to getTestFilePath and then to createLLMPrompt, because the prompt
 * takes the path that the first call returned.
 */
package com.intellij.ml.llm.javascript.generate.test

import com.intellij.lang.javascript.JavascriptLanguage
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.ml.llm.core.LLMGenerateTestsSupportBean
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/** Tests for an exported JavaScript function, through the support registered for JavaScript. */
class JSLLMGenerateTestSupportTest {
  /**
   * There are two functions: add is exported and hidden is not, and the first assertions rely on
   * that difference. Offsets into this string locate elements in the parsed file.
   */
  private val code = "export function add(a, b) {\n  return a + b;\n}\nfunction hidden() {}\n"

  @Test
  fun `an exported function gets a test file in the tests folder and a prompt naming it and its export`(@TempDir folder: Path) {
    val path = Files.writeString(folder.resolve("calc.js"), code)
    // The tests folder must exist before the project opens, since both expected paths resolve into
    // it.
    Files.createDirectory(folder.resolve("__tests__"))
    val nested = Files.writeString(Files.createDirectories(folder.resolve("src/app")).resolve("util.js"), "export function twice(a) {\n  return 2 * a;\n}\n")
    // The name contest holds the letters of test inside a word, and the last check expects this
    // folder to be passed over.
    Files.createDirectory(folder.resolve("src/app/contest"))
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path)!!)!!
    val support = LLMGenerateTestsSupportBean.forLanguage(JavascriptLanguage.INSTANCE)

    // hidden has no export, so no element is offered for it.
    assertNull(support.getElementForTests(file.findElementAt(code.indexOf("hidden"))!!))
    // An offset inside the body maps up to the enclosing exported function.
    val add = support.getElementForTests(file.findElementAt(code.indexOf("a + b"))!!) as JSFunction
    val testFile = runBlocking { support.getTestFilePath(add) }!!
    // toRealPath resolves any links in the temporary folder's path, so the expected string is
    // compared in resolved form.
    assertEquals(folder.toRealPath().resolve("__tests__/add.test.js").toString(), testFile.toString())
    val prompt = runBlocking { support.createLLMPrompt(add, testFile) }!!
    // The prompt names the test file without its .js suffix, the function, the export kind and the
    // source file without its suffix.
    assertTrue(prompt.contains("Write `add.test` tests for the `add` function\nwhich is `named` exported from the `calc` file."), prompt)
    assertTrue(prompt.contains("return a + b;"), prompt)

    // A folder whose name only holds "test" inside a word is passed over, up to the tests folder at the project root.
    val util = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(nested)!!)!!
    val twice = support.getElementForTests(util.findElementAt(util.text.indexOf("2 * a"))!!)!!
    assertEquals(folder.toRealPath().resolve("__tests__/twice.test.js").toString(), runBlocking { support.getTestFilePath(twice) }.toString())
  }
}
