/*
 * The first test checks that the Java and Kotlin inline completion supports and context collectors
 * are registered and enabled without the experimental flag. It also checks that collecting
 * providers for newly written A.java and a.kt files gives null. The second test feeds answer text
 * one character at a time into the Java process's Accumulator. It checks the decision that stops
 * it and the text kept up to that point.
 */
package com.intellij.ml.llm.java.completion

import com.intellij.lang.Language
import com.intellij.lang.java.JavaLanguage
import com.intellij.ml.llm.completion.inline.Decision
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionContext
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageSupport
import com.intellij.ml.llm.completion.inline.collectInlineCompletionProviders
import com.intellij.ml.llm.core.grazieAPI.withMockResponse
import com.intellij.ml.llm.kotlin.completion.KotlinInlineCompletionContextCollector
import com.intellij.ml.llm.kotlin.completion.KotlinInlineCompletionLanguageSupport
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.jetbrains.kotlin.idea.KotlinLanguage
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JavaInlineCompletionLanguageSupportTest {
  @Test
  fun `the Java and Kotlin supports registered under the AI core's points are taken for their languages and ask nothing for files that are no such code`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // Writes the file, opens it in an editor and places the caret on its first blank indented
    // line.
    fun contextIn(name: String, text: String, language: Language): InlineCodeCompletionContext {
      val file = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(Files.writeString(folder.resolve(name), text))!!
      val editor = EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(file)!!, project, file, false)
      // +1 skips the line break and +2 the two spaces. In "fun f() {\n  \n}\n" the pattern starts
      // at 9, so the caret lands at 12.
      editor.caretModel.moveToOffset(text.indexOf("\n  \n") + 3)
      // The context's offset is taken from the caret, so it matches the position set above.
      return InlineCodeCompletionContext(project, language, editor, editor.caretModel.offset, 4, 1, false)
    }

    withMockResponse("") {
      // Neither is experimental, so both are enabled without the experimental-languages registry flag.
      assertTrue(InlineCompletionLanguageSupport.getEnabledExtensions(JavaLanguage.INSTANCE).single() is JavaInlineCompletionLanguageSupport)
      assertTrue(InlineCompletionLanguageContextCollector.EP.allForLanguage(JavaLanguage.INSTANCE).single() is JavaInlineCompletionContextCollector)
      assertTrue(InlineCompletionLanguageSupport.getEnabledExtensions(KotlinLanguage.INSTANCE).single() is KotlinInlineCompletionLanguageSupport)
      assertTrue(InlineCompletionLanguageContextCollector.EP.allForLanguage(KotlinLanguage.INSTANCE).single() is KotlinInlineCompletionContextCollector)
      // The host stand-in reads .java and .kt files as plain text, so neither support finds its tree and no process is made.
      assertNull(runBlocking { collectInlineCompletionProviders(contextIn("A.java", "class A {\n  void f() {\n  \n  }\n}\n", JavaLanguage.INSTANCE)) })
      assertNull(runBlocking { collectInlineCompletionProviders(contextIn("a.kt", "fun f() {\n  \n}\n", KotlinLanguage.INSTANCE)) })
    }
  }

  @Test
  fun `the Java answer stream ends where a brace closes the block and stops at the third nested level`() {
    // Stops at the first decision other than CONTINUE and returns it with the text accumulated so
    // far. If no such decision comes, it returns CONTINUE with the whole text.
    fun feed(text: String): Pair<Decision, String> {
      val accumulator = JavaInlineCodeCompletionProcess.Accumulator()
      for (ch in text) {
        val decision = accumulator.processNextChar(ch)
        if (decision != Decision.CONTINUE) return decision to accumulator.snapshot()
      }
      return Decision.CONTINUE to accumulator.snapshot()
    }

    // The "{" after "if (x)" opens one level, and the next "}" closes it. The following "}" goes
    // below the starting level, which finishes with BLOCK_BALANCE before " tail" is read.
    val (closed, closedText) = feed("foo(); if (x) { bar(); } } tail")
    // The cast also asserts that a balanced block yields Finish, not Enough.
    assertEquals(Decision.StopReason.BLOCK_BALANCE, (closed as Decision.Finish).reason)
    // The closing brace that ends the block is left out of the answer.
    assertEquals("foo(); if (x) { bar(); } ", closedText)

    // Each lambda opens a "{"; the third one reaches the third nested level and stops with Enough
    // and TOO_NESTED.
    val (nested, nestedText) = feed("a(() -> { b(() -> { c(() -> { d(); }); }); });")
    assertEquals(Decision.StopReason.TOO_NESTED, (nested as Decision.Enough).reason)
    // Enough keeps the brace that went too deep.
    assertEquals("a(() -> { b(() -> { c(() -> {", nestedText)
    // Text without any braces never ends early, so the result is CONTINUE after the last
    // character.
    assertSame(Decision.CONTINUE, feed("x = 1;").first)
  }
}
