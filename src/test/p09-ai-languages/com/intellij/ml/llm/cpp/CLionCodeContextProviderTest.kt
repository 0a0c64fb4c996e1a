/*
 * Checks that CLionCodeContextProvider renders a whole C or C++ file as a fenced snippet tagged
 * with its language, and returns null for other files. Files are dynamic proxies of OCFile;
 * describe wraps each one in an InjectedCodeTarget pointer and calls the provider on a blocking
 * coroutine.
 */
package com.intellij.ml.llm.cpp

import com.intellij.ml.llm.core.chat.context.CodeContextProvider
import com.intellij.ml.llm.intentions.chat.ChatIntentionTarget
import com.intellij.ml.llm.intentions.chat.InjectedCodeTarget
import com.intellij.model.Pointer
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.jetbrains.cidr.lang.psi.OCFile
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.lang.reflect.Proxy
import java.nio.file.Path

class CLionCodeContextProviderTest {
  // No C/C++ parser runs here, so the file answers only what the provider asks: its text, project and kind.
  private fun ocFile(project: Project, text: String, cpp: Boolean): PsiFile =
    Proxy.newProxyInstance(javaClass.classLoader, arrayOf(OCFile::class.java)) { proxy, method, _ ->
      when (method.name) {
        "getText" -> text
        "getProject" -> project
        "isCpp" -> cpp
        "isValid" -> true
        "equals" -> false
        "hashCode" -> System.identityHashCode(proxy)
        else -> null
      }
    } as PsiFile

  /**
   * The provider is taken as the only CLionCodeContextProvider among the code context extensions,
   * and the pointer builds a new target each time it is dereferenced.
   */
  private fun describe(project: Project, file: PsiFile) = runBlocking {
    CodeContextProvider.EP_NAME.extensionList.filterIsInstance<CLionCodeContextProvider>().single()
      .collectCodeContext(project, Pointer<ChatIntentionTarget> { InjectedCodeTarget(file) })
  }

  @Test
  fun `the chat shows a whole C++ or C file in a snippet of its language and leaves other files to other providers`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!

    // isCpp true gives a cpp-tagged fence around the text; trim lets the check ignore whitespace
    // around the fence.
    val cpp = describe(project, ocFile(project, "int main() { return 0; }", cpp = true))!!
    assertEquals("```cpp\nint main() { return 0; }\n```", cpp.displayCode.trim())
    // The file is its own enclosing declaration, so nothing is attached beside it.
    assertTrue(cpp.attachments.isEmpty())
    // isCpp false gives the c tag instead.
    assertEquals("```c\nint main(void) { return 0; }\n```", describe(project, ocFile(project, "int main(void) { return 0; }", cpp = false))!!.displayCode.trim())
    // A plain text file is not an OCFile, so this provider returns null and leaves the file to
    // others.
    assertNull(describe(project, PsiFileFactory.getInstance(project).createFileFromText("main.txt", "int main() {}")))
  }
}
