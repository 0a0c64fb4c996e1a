/*
 * Opens main.go in an editor and checks that the AI inline completion provider is not enabled for
 * a direct call there. Under a mocked empty AI answer, it then checks that the Go support and
 * context collector are registered and enabled without any registry flag. It also checks that
 * collecting providers at the caret gives null.
 */
package com.intellij.ml.llm.go.completion

import com.goide.GoLanguage
import com.intellij.codeInsight.inline.completion.InlineCompletionEvent
import com.intellij.codeInsight.inline.completion.InlineCompletionProvider
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionContext
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageSupport
import com.intellij.ml.llm.completion.inline.LLMInlineCompletionProvider
import com.intellij.ml.llm.completion.inline.collectInlineCompletionProviders
import com.intellij.ml.llm.core.grazieAPI.withMockResponse
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class GoInlineCompletionLanguageSupportTest {
  @Test
  fun `the Go support registered under the AI core's point is taken for Go and asks nothing for a file that is no Go code`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val path = Files.writeString(folder.resolve("main.go"), "package main\n\nfunc main() {\n\t\n}\n")
    val file = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(path)!!
    val editor = EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(file)!!, project, file, false)
    // "package main\n\n" is 14 characters and "func main() {\n" another 14, so the tab sits at 28
    // and offset 29 is just after it, inside main's body.
    editor.caretModel.moveToOffset(29)
    // single() fails unless exactly one provider of this class is registered.
    val provider = InlineCompletionProvider.EP_NAME.extensionList.filterIsInstance<LLMInlineCompletionProvider>().single()
    // This call is made outside the mocked answer, and the provider reports itself disabled for a
    // direct call at the caret.
    assertFalse(provider.isEnabled(InlineCompletionEvent.DirectCall(editor, editor.caretModel.primaryCaret)))

    withMockResponse("") {
      // Not experimental, so enabled without the experimental-languages registry flag.
      assertTrue(InlineCompletionLanguageSupport.getEnabledExtensions(GoLanguage.INSTANCE).single() is GoInlineCompletionLanguageSupport)
      assertTrue(InlineCompletionLanguageContextCollector.EP.allForLanguage(GoLanguage.INSTANCE).single() is GoInlineCompletionContextCollector)
      // The host stand-in reads .go files as plain text, so the support finds no Go file and creates no process.
      val context = InlineCodeCompletionContext(project, GoLanguage.INSTANCE, editor, 29, 1, 1, false)
      assertNull(runBlocking { collectInlineCompletionProviders(context) })
    }
  }
}
