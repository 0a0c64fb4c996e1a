/*
 * Tests the inline-completion context collector registered for Ruby by running expandLevel on a
 * hand-built method tree. The nested expand function supplies a builder that records raw text and
 * expandable elements into one string. It also supplies a processor whose completion element, and
 * so offset, is the given caret element. The two runs differ only in that caret, which decides
 * whether the comment inside the method survives.
 */
package com.intellij.ruby.llm.inline

import ai.grazie.nlp.encoder.TiktokenEncoder
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector
import com.intellij.ml.llm.core.tokenizer.Tokenizer
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.PsiReference
import com.intellij.ruby.llm.RubyTree
import host.Launcher
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBodyStatement
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

/** The context of a Ruby completion, collected by the collector registered for Ruby. */
class RubyInlineCompletionContextCollectorTest {
  @Test
  fun `a method's statements are offered for expansion, its comments kept only around the caret`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val collector = InlineCompletionLanguageContextCollector.EP.allForLanguage(RubyLanguage.INSTANCE).single()
    // Exactly this class, not merely something registered for Ruby.
    assertEquals(RubyInlineCompletionContextCollector::class.java, collector.javaClass)
    // The tree below reproduces this text exactly, so its ranges line up with the file's offsets.
    val file = PsiFileFactory.getInstance(project).createFileFromText("cart.rb", RubyLanguage.INSTANCE, "def total(items)\n  # sums\n  items.sum\nend")!!
    val tree = RubyTree(file)
    val statement = tree.node(RPsiElement::class.java, "items.sum")
    // The compound starts at 16 after "def total(items)", "# sums" at 19 and the statement at 28.
    val compound = tree.node(RCompoundStatement::class.java, "\n  ", "# sums", "\n  ", statement)
    val body = tree.node(RBodyStatement::class.java, compound, answers = mapOf("getCompoundStatement" to compound))
    val method = tree.root(tree.node(RMethod::class.java, "def total(items)", body, "\nend"))

    fun expand(caretAt: PsiElement): String {
      val recorded = StringBuilder()
      val builder = object : InlineCompletionLanguageContextCollector.ExpansionBuilder {
        override fun addTextRaw(text: CharSequence, originalOffset: Int) { recorded.append(text) }
        // "[items.sum|]" thus marks an expandable statement with an empty placeholder.
        override fun addExpandable(element: PsiElement?, placeholder: CharSequence) { recorded.append("[${element!!.text}|$placeholder]") }
        // Does nothing, so neither callback runs; the expected strings contain no text from them.
        override fun withModifiedPsi(toModify: PsiElement, original: PsiElement, modify: () -> Unit, expand: () -> Unit) {}
      }
      val processor = object : InlineCompletionLanguageContextCollector.Processor {
        // Queued references and elements are ignored, and every element counts as accessible.
        override fun enqueue(ref: PsiReference?) {}
        override fun enqueueAllReferencesUnder(e: PsiElement?) {}
        override fun enqueue(e: PsiElement?) {}
        override fun isAccessible(e: PsiElement) = true
        override fun setupAccessFilter(filter: Function1<PsiElement, Boolean>) {}
        override val completionElement = caretAt
        // 28 for the statement, 0 for the file.
        override val completionOffset = caretAt.textRange.startOffset
        override val tokenizer = Tokenizer(object : TiktokenEncoder {
          // One id per space-separated piece, so token counts are word counts without a real
          // encoding.
          override fun encodeAsIds(text: String): List<Int> = text.split(' ').map { it.hashCode() }
        })
      }
      collector.expandLevel(method, builder, processor)
      return recorded.toString()
    }

    // With the caret at 28, inside the body, the comment is kept.
    assertEquals("def total(items)\n  # sums\n  [items.sum|]\nend", expand(statement))
    // With the caret at 0 the comment is dropped, but the whitespace around it stays, leaving "\n
    // \n  ".
    assertEquals("def total(items)\n  \n  [items.sum|]\nend", expand(file))
  }
}
