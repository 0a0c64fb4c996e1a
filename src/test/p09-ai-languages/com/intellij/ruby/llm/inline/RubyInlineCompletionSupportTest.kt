/*
 * Tests that the Ruby inline-completion support is found for RubyLanguage, and that collecting
 * providers at a caret in a .rb file yields nothing. A real editor on a file written to the
 * temporary folder gives the completion context its caret.
 */
package com.intellij.ruby.llm.inline

import com.intellij.ml.llm.completion.inline.InlineCodeCompletionContext
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageSupport
import com.intellij.ml.llm.completion.inline.collectInlineCompletionProviders
import com.intellij.ml.llm.core.grazieAPI.withMockResponse
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/** Ruby inline completion. */
class RubyInlineCompletionSupportTest {
  @Test
  fun `the Ruby support registered under the AI core's point is taken for Ruby and creates no process for a file that is no Ruby code`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val text = "def total\n  \nend\n"
    // The refresh makes the just-written file visible to the virtual file system, so its document
    // can be got.
    val file = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(Files.writeString(folder.resolve("cart.rb"), text))!!
    val editor = EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(file)!!, project, file, false)
    // indexOf finds the break after "def total" at 9; adding 3 skips that break and the two
    // spaces, putting the caret at 12, the end of the blank line.
    editor.caretModel.moveToOffset(text.indexOf("\n  \n") + 3)

    // Both checks run inside withMockResponse with an empty response text.
    withMockResponse("") {
      // Not experimental, so enabled without the experimental-languages registry flag.
      assertTrue(InlineCompletionLanguageSupport.getEnabledExtensions(RubyLanguage.INSTANCE).single() is RubyInlineCompletionSupport)
      // The host stand-in reads .rb files as plain text, so the support finds no Ruby file and creates no process.
      val context = InlineCodeCompletionContext(project, RubyLanguage.INSTANCE, editor, editor.caretModel.offset, 2, 1, false)
      assertNull(runBlocking { collectInlineCompletionProviders(context) })
    }
  }
}
