/*
 * Checks the test-generation support registered for Java against a folder holding Calc.java with
 * an empty class and an existing CalcTest.java. The host opens the folder as a project, the PSI
 * file for Calc.java is looked up, and the support is asked for a test target element and a test
 * file path.
 */
package com.intellij.ml.llm.java.generate.test

import com.intellij.lang.java.JavaLanguage
import com.intellij.ml.llm.core.LLMGenerateTestsSupportBean
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JavaLLMGenerateTestSupportTest {
  @Test
  fun `the registered Java support takes no element outside a method and names the first free test file beside the source`(@TempDir folder: Path) {
    val path = Files.writeString(folder.resolve("Calc.java"), "class Calc {}\n")
    Files.writeString(folder.resolve("CalcTest.java"), "class CalcTest {}\n")
    // The expected path below is built from folder.toRealPath(), so a temp folder reached through
    // a link still compares equal to the path the support returns.
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path)!!)!!
    val support = LLMGenerateTestsSupportBean.forLanguage(JavaLanguage.INSTANCE)

    // Calc.java holds only an empty class with no method, so there is no element for tests and the
    // support returns null.
    assertNull(support.getElementForTests(file))
    // No test source root is configured, so the test file goes beside the source; CalcTest.java is taken.
    assertEquals(folder.toRealPath().resolve("CalcUnitTest.java").toString(),
                 runBlocking { support.getTestFilePath(file) }.toString())
  }
}
