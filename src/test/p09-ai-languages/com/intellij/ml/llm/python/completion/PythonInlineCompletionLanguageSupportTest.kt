/*
 * Checks that Python inline completion is wired through the AI core's registration points, and
 * that nothing is asked for when no Python tree is found. An editor is opened on a written .py
 * file with the caret inside the function body. The provider's isEnabled check runs first; then
 * the lookups and the provider collection run inside withMockResponse.
 */
package com.intellij.ml.llm.python.completion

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
import com.jetbrains.python.PythonLanguage
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class PythonInlineCompletionLanguageSupportTest {
  @Test
  fun `the Python support registered under the AI core's point is taken for Python and asks nothing for a file that is no Python code`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val path = Files.writeString(folder.resolve("calc.py"), "def f():\n    \n")
    val file = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(path)!!
    val editor = EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(file)!!, project, file, false)
    // Offset 13 lies after the four spaces of the body line: "def f():\n" takes 9 characters and
    // the spaces take 4 more.
    editor.caretModel.moveToOffset(13)
    val provider = InlineCompletionProvider.EP_NAME.extensionList.filterIsInstance<LLMInlineCompletionProvider>().single()
    // This check runs outside withMockResponse, and the provider reports itself as disabled there.
    assertFalse(provider.isEnabled(InlineCompletionEvent.DirectCall(editor, editor.caretModel.primaryCaret)))

    withMockResponse("") {
      // Not experimental, so enabled without the experimental-languages registry flag.
      assertTrue(InlineCompletionLanguageSupport.getEnabledExtensions(PythonLanguage.INSTANCE).single() is PythonInlineCompletionLanguageSupport)
      assertTrue(InlineCompletionLanguageContextCollector.EP.allForLanguage(PythonLanguage.INSTANCE).single() is PythonInlineCompletionContextCollector)
      // The host stand-in reads .py files as plain text, so the support finds no Python tree and creates no process.
      val context = InlineCodeCompletionContext(project, PythonLanguage.INSTANCE, editor, 13, 4, 1, false)
      assertNull(runBlocking { collectInlineCompletionProviders(context) })
    }
  }
}
