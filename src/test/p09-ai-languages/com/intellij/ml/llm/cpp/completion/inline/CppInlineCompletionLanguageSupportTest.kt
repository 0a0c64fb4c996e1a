/*
 * Checks that the C++ inline completion support and context collector are registered for
 * OCLanguage, and that the support stays disabled until the experimental-languages registry flag
 * is set. It then checks that collecting providers for an opened main.cpp gives null. A real file
 * is opened in an editor with the caret inside main's body. All calls run under a mocked empty AI
 * answer, and the flag is cleared in finally.
 */
package com.intellij.ml.llm.cpp.completion.inline

import com.intellij.ml.llm.completion.inline.InlineCodeCompletionContext
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageSupport
import com.intellij.ml.llm.completion.inline.collectInlineCompletionProviders
import com.intellij.ml.llm.core.grazieAPI.withMockResponse
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.cidr.lang.OCLanguage
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class CppInlineCompletionLanguageSupportTest {
  @Test
  fun `the C++ support registered under the AI core's point is taken for C++ and asks nothing for a file that is no C++ code`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val path = Files.writeString(folder.resolve("main.cpp"), "int main() {\n  \n}\n")
    val file = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(path)!!
    val editor = EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(file)!!, project, file, false)
    // "int main() {\n" takes offsets 0 to 12 and the two spaces take 13 and 14, so offset 15 is
    // the end of the blank indented line in the body.
    editor.caretModel.moveToOffset(15)

    withMockResponse("") {
      // Experimental: off until the experimental-languages registry flag is set.
      assertEquals(emptyList<InlineCompletionLanguageSupport>(), InlineCompletionLanguageSupport.getEnabledExtensions(OCLanguage.INSTANCE))
      Registry.get("llm.is.inline.completion.experimental.languages.enabled").setValue(true)
      // single() requires exactly one enabled support once the flag is on.
      assertTrue(InlineCompletionLanguageSupport.getEnabledExtensions(OCLanguage.INSTANCE).single() is CppInlineCompletionLanguageSupport)
      assertTrue(InlineCompletionLanguageContextCollector.EP.allForLanguage(OCLanguage.INSTANCE).single() is CppInlineCompletionContextCollector)
      // The host stand-in reads .cpp files as plain text, so the support finds no C++ file and creates no process.
      val context = InlineCodeCompletionContext(project, OCLanguage.INSTANCE, editor, 15, 1, 1, false)
      try {
        // runBlocking makes the test wait for the collection's result before asserting.
        assertNull(runBlocking { collectInlineCompletionProviders(context) })
      }
      finally {
        // Clearing the flag in finally keeps it off for other tests even if the assertion fails.
        Registry.get("llm.is.inline.completion.experimental.languages.enabled").setValue(false)
      }
    }
  }
}
