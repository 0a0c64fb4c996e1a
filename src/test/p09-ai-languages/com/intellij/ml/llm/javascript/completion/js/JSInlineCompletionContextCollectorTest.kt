/*
 * Checks how the JavaScript context collector renders functions for inline completion. A file with
 * two documented functions is parsed from text, and the collector looked up for the caret's
 * function gets both of them through a recording ExpansionBuilder and a Processor that enqueues
 * nothing. The recorded text is then compared. The same processor next drives collectAndDump, and
 * the prefix and suffix it returns around the caret are checked.
 */
package com.intellij.ml.llm.javascript.completion.js

import ai.grazie.nlp.encoder.TiktokenEncoder
import com.intellij.lang.javascript.JavascriptLanguage
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector
import com.intellij.ml.llm.completion.inline.collectAndDump
import com.intellij.ml.llm.core.tokenizer.Tokenizer
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.PsiReference
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

/** The context of a JavaScript completion, collected by the collector registered for JavaScript. */
class JSInlineCompletionContextCollectorTest {
  /**
   * Splits text on spaces and gives each non-empty word one id, its hash code, so a token count
   * equals a word count.
   */
  private val tokenizer = Tokenizer(object : TiktokenEncoder {
    override fun encodeAsIds(text: String): List<Int> = text.split(' ').filter { it.isNotEmpty() }.map { it.hashCode() }
  })

  @Test
  fun `a function in the context shows its head with its body as an expandable placeholder, its doc comment only at the caret`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val code = "/** Doubles. */\nfunction twice(a) {\n  return a * 2;\n}\n/** Entry. */\nfunction main() {\n  \n}\n"
    val file = PsiFileFactory.getInstance(project).createFileFromText("main.js", JavascriptLanguage.INSTANCE, code)!!
    // findChildrenOfType walks the tree in order, so the two functions come out as twice, then
    // main.
    val (twice, main) = PsiTreeUtil.findChildrenOfType(file, JSFunction::class.java).toList()
    val collector = InlineCompletionLanguageContextCollector.collectorFor(main)!!
    assertEquals(JSInlineCompletionContextCollector::class.java, collector.javaClass)

    val recorded = StringBuilder()
    // Records raw text unchanged and each expandable as its placeholder in square brackets;
    // withModifiedPsi ignores its callbacks, so neither of them runs.
    val builder = object : InlineCompletionLanguageContextCollector.ExpansionBuilder {
      override fun addTextRaw(text: CharSequence, originalOffset: Int) { recorded.append(text) }
      override fun addExpandable(element: PsiElement?, placeholder: CharSequence) { recorded.append("[$placeholder]") }
      override fun withModifiedPsi(toModify: PsiElement, original: PsiElement, modify: () -> Unit, expand: () -> Unit) {}
    }
    // Enqueues nothing and treats every element as accessible; main's block is the completion
    // element.
    val processor = object : InlineCompletionLanguageContextCollector.Processor {
      override fun enqueue(ref: PsiReference?) {}
      override fun enqueueAllReferencesUnder(e: PsiElement?) {}
      override fun enqueue(e: PsiElement?) {}
      override fun isAccessible(e: PsiElement) = true
      override fun setupAccessFilter(filter: Function1<PsiElement, Boolean>) {}
      override val completionElement: PsiElement = main.block!!
      // The first "\n}\n" after "main" starts at the newline that ends main's blank line, so the
      // caret sits after its two spaces.
      override val completionOffset = code.indexOf("\n}\n", code.indexOf("main"))
      override val tokenizer = this@JSInlineCompletionContextCollectorTest.tokenizer
    }
    // Both functions append to the same recorded text, twice first, which is the order the
    // expected string follows.
    collector.expandLevel(twice, builder, processor)
    collector.expandLevel(main, builder, processor)
    // The doc comment of a function away from the caret is dropped; the caret's function keeps its own.
    assertEquals("function twice(a) [{ ... }]\n/** Entry. */\nfunction main() [{ ... }]\n", recorded.toString().trimStart())

    // Through the AI core's collector the placeholder lands at the caret, the file's other declarations before it.
    val dump = main.block!!.collectAndDump(processor.completionOffset, "<INSERT_CODE_HERE>", tokenizer, null)!!.context
    // Only what follows the first "}\n" of the prefix is compared, which holds main's doc comment,
    // head and the text up to the caret.
    assertEquals("/** Entry. */\nfunction main() {\n  ", dump.prefix.toString().substringAfter("}\n"))
    // The suffix is exactly the rest of the file after the caret.
    assertEquals("\n}\n", dump.suffix.toString())
  }
}
