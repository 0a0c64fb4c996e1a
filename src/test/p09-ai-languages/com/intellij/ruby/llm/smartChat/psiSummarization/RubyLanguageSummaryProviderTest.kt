/*
 * Builds a small Ruby file as a RubyTree of nodes whose getters return canned answers. It then
 * asks the project's AIAssistantReaderService to summarize the root and compares the result with
 * the expected text. The RFile's structure elements set the order: first the class Cart with its
 * variables and methods, then the top-level helper. Each character range comes from where that
 * node's text falls in the joined file text.
 */
package com.intellij.ruby.llm.smartChat.psiSummarization

import com.intellij.ml.llm.smartChat.endpoints.ContentsType
import com.intellij.ml.llm.smartChat.psiSummarization.AIAssistantReaderService
import com.intellij.openapi.components.service
import com.intellij.psi.PsiFileFactory
import com.intellij.ruby.llm.RubyTree
import host.Launcher
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RClassVariable
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

/** The file summary the smart chat reads, through the registered Ruby summary provider. */
class RubyLanguageSummaryProviderTest {
  @Test
  fun `a Ruby file is summarized as its classes with their variables once each and methods, then its top-level methods`(@TempDir folder: Path) {
    // A project is opened on the temporary folder, but the Ruby file below is built in memory and
    // never read from that folder.
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val text = "class Cart\n  @@count = 0\n  def add(item)\n    @items << item\n    @items\n  end\nend\n\ndef helper\nend"
    val tree = RubyTree(PsiFileFactory.getInstance(project).createFileFromText("cart.rb", RubyLanguage.INSTANCE, text)!!)
    // This is a lambda, so each call makes a fresh node: the two occurrences of @items in add are
    // separate elements, each with its own offsets.
    val items = { tree.node(RInstanceVariable::class.java, "@items", answers = mapOf("getName" to "items")) }
    val add = tree.node(RMethod::class.java, "def add(item)\n    ", items(), " << item\n    ", items(), "\n  end", answers = mapOf("getName" to "add"))
    val cart = tree.node(RClass::class.java, "class Cart\n  ", tree.node(RClassVariable::class.java, "@@count", answers = mapOf("getName" to "count")),
                         " = 0\n  ", add, "\nend",
                         answers = mapOf("getSymbolType" to Type { "class" }, "getFqn" to FQN(listOf("Cart")), "getStructureElements" to listOf(add)))
    val helper = tree.node(RMethod::class.java, "def helper\nend", answers = mapOf("getName" to "helper"))
    val file = tree.root(tree.node(RFile::class.java, cart, "\n\n", helper, answers = mapOf("getStructureElements" to listOf(cart, helper))))

    val summary = project.service<AIAssistantReaderService>().summarize(file)!!
    assertEquals(ContentsType.SUMMARIZED, summary.contentsType)
    // Each range ends one before the node's end offset. @@count starts at 13 and has 7 characters,
    // so its range is [13, 19]. add runs from 27 to 76, so its range is [27, 75]. helper starts
    // after the class's 80 characters and the two newlines, at 82. items is listed once, with the
    // range of its first occurrence, [45, 50].
    assertEquals("class Cart (charRange:[0, 79]) :\n" +
                 "class variable count (charRange: [13, 19])\n" +
                 "instance variable items (charRange: [45, 50])\n" +
                 "method add (charRange: [27, 75])\n\n" +
                 "method helper (charRange: [82, 95])\n\n", summary.contents)
  }
}
