/*
 * Checks the Python chat support for test generation on a file whose only code is a top-level
 * statement. The file is written before the project opens, so the virtual file system can find it.
 */
package com.intellij.ml.llm.python

import com.intellij.ml.llm.core.LLMGenerateTestsChatSupportBean
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.jetbrains.python.PythonLanguage
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class LLMPythonGenerateTestsChatSupportTest {
  @Test
  fun `a file outside functions and classes gets a test prompt with its name and code`(@TempDir folder: Path) {
    val code = "print(1 + 1)\n"
    val path = Files.writeString(folder.resolve("calc.py"), code)
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path)!!)!!
    val support = LLMGenerateTestsChatSupportBean.forLanguage(PythonLanguage.INSTANCE)

    // This falls back to the file itself if it has no first child. Either way, the support is
    // expected to choose the whole file.
    val element = support.getElementForTests(file.firstChild ?: file)
    assertEquals(file, element)
    val message = runBlocking { support.getMessageForElement(element!!) }.toString()
    // The message names calc.py twice, around a <br><br> break, and then gives the code in a
    // python block.
    assertTrue(message.startsWith("Generate python unit tests for the file calc.py.\n<br><br>\nCode of the calc.py:\n"), message)
    assertTrue(message.contains("```python") && message.contains(code.trim()), message)
  }
}
