/*
 * Checks which inline-completion process the JavaScript support picks at different carets in one
 * file, and how the block process trims streamed answers. For each context the caret is moved
 * first, then the process is looked up through collectInlineCompletionProviders. The block
 * process's processor is fed answers given as chunk lists. Last, the HTML support is asked for a
 * process in this JavaScript file.
 */
package com.intellij.ml.llm.javascript.completion.js

import com.intellij.lang.html.HTMLLanguage
import com.intellij.lang.javascript.JavascriptLanguage
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionContext
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionProcessBase
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageSupport
import com.intellij.ml.llm.completion.inline.asCharSuspendingIterator
import com.intellij.ml.llm.completion.inline.collectInlineCompletionProviders
import com.intellij.ml.llm.javascript.completion.html.HtmlInlineCompletionLanguageSupport
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import host.Launcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/** JavaScript inline completion through the support registered for JavaScript (and HTML's for embedded code). */
class JSInlineCompletionLanguageSupportTest {
  /**
   * The class body and the function area each hold a blank line indented by two spaces; the
   * function's comes before "return w;".
   */
  private val code = "class Shape {\n  \n}\nfunction area(w) {\n  \n  return w;\n}\n"

  @Test
  fun `a caret in a class body or a function block gets its process, a keyword none, and a block answer ends at its closing brace`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(Files.writeString(folder.resolve("main.js"), code))!!
    val editor = EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(file)!!, project, file, false)
    // Moves the caret before building the context, so the editor's caret and the context's offset
    // agree.
    fun contextAt(offset: Int): InlineCodeCompletionContext {
      editor.caretModel.moveToOffset(offset)
      return InlineCodeCompletionContext(project, JavascriptLanguage.INSTANCE, editor, offset, 2, 1, false)
    }

    assertTrue(InlineCompletionLanguageSupport.getEnabledExtensions(JavascriptLanguage.INSTANCE).single() is JSInlineCompletionLanguageSupport)
    // "class Shape {" is 13 characters, so the first "\n  \n" starts at 13 and the caret goes to
    // 16, after the blank line's two spaces.
    assertTrue(runBlocking { collectInlineCompletionProviders(contextAt(code.indexOf("\n  \n") + 3)) } is JSClassCodeCompletionProcess)
    // indexOf("function") + 2 lands inside the keyword, between "fu" and "nction".
    assertNull(runBlocking { collectInlineCompletionProviders(contextAt(code.indexOf("function") + 2)) })
    // Matching "\n  \n  return" skips the class's blank line and finds the one in area's block.
    val block = runBlocking { collectInlineCompletionProviders(contextAt(code.indexOf("\n  \n  return") + 3)) }
    assertTrue(block is JSBlockCodeCompletionProcess)

    // The answer's closing brace leaves the block; a second return beside the block's own is declined.
    val processor = (block as InlineCodeCompletionProcessBase).createProcessor()
    // The chunks are streamed one after another as characters, and each call gets a new
    // CoroutineScope(Job()).
    fun answer(vararg chunks: String) = runBlocking { processor.getCompletionItem(chunks.toList().asCharSuspendingIterator(), CoroutineScope(Job()), true) }
    // Joined, the answer reads "const h = w * 2;\n}\nfunction other() {}"; the item keeps only
    // "const h = w * 2;", with no trailing newline.
    assertEquals("const h = w * 2;", answer("const h = w", " * 2;\n}", "\nfunction other() {}")?.text)
    // The block already ends with "return w;", so an answer that begins with another return gives
    // null rather than an item.
    assertNull(answer("return w * 2;\n}"))

    // The HTML support asks nothing of a file that is no HTML.
    val html = InlineCompletionLanguageSupport.getEnabledExtensions(HTMLLanguage.INSTANCE).single()
    assertTrue(html is HtmlInlineCompletionLanguageSupport)
    // The same class-body caret as above; the HTML support gives null for this .js file.
    assertNull(runBlocking { html.tryCreateCompletionProcess(contextAt(code.indexOf("\n  \n") + 3)) })
  }
}
