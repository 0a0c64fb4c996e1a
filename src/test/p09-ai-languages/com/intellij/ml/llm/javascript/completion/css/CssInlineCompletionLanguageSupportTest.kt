/*
 * Checks the CSS and HTML inline-completion registrations. With an empty mocked answer it expects
 * the CSS support to be the single one enabled for CSS, and the CSS and HTML context collectors to
 * be the single ones for their languages. It then asks for a completion process at a caret inside
 * an empty CSS rule.
 */
package com.intellij.ml.llm.javascript.completion.css

import com.intellij.lang.css.CSSLanguage
import com.intellij.lang.html.HTMLLanguage
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionContext
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageSupport
import com.intellij.ml.llm.completion.inline.collectInlineCompletionProviders
import com.intellij.ml.llm.core.grazieAPI.withMockResponse
import com.intellij.ml.llm.javascript.completion.html.HtmlInlineCompletionContextCollector
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/** CSS and HTML inline completion, registered under the AI core's points. */
class CssInlineCompletionLanguageSupportTest {
  @Test
  fun `the CSS support is taken for CSS without the experimental flag and asks nothing for a file that is no stylesheet tree`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val text = "a {\n  \n}\n"
    val file = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(Files.writeString(folder.resolve("main.css"), text))!!
    val editor = EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(file)!!, project, file, false)
    // "a {\n" is 4 characters and the blank line has two spaces, so offset 6 is at the end of that
    // blank line.
    editor.caretModel.moveToOffset(6)

    withMockResponse("") {
      // single() also fails if more than one support is enabled for CSS, not just if the wrong one
      // is.
      assertTrue(InlineCompletionLanguageSupport.getEnabledExtensions(CSSLanguage.INSTANCE).single() is CssInlineCompletionLanguageSupport)
      // The collector is looked up per language, so CSS's and HTML's each have to be the sole
      // entry for their own language.
      assertTrue(InlineCompletionLanguageContextCollector.EP.allForLanguage(CSSLanguage.INSTANCE).single() is CssInlineCompletionContextCollector)
      assertTrue(InlineCompletionLanguageContextCollector.EP.allForLanguage(HTMLLanguage.INSTANCE).single() is HtmlInlineCompletionContextCollector)
      // The host stand-in has no CSS parser: the file is plain text, so no process is made.
      assertNull(runBlocking { collectInlineCompletionProviders(InlineCodeCompletionContext(project, CSSLanguage.INSTANCE, editor, 6, 1, 1, false)) })
    }
  }
}
