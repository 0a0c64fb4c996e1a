/*
 * Tests the Ruby code-context provider taken from the CodeContextProvider extension point. A
 * RubyTree over a file created from the same text gives the provider a class holding one method.
 * collectCodeContext then runs on a PsiElementTarget wrapped in a pointer. The results compare the
 * shown code, the code sent to the model and the containing-class attachment.
 */
package com.intellij.ruby.llm.context

import com.intellij.ml.llm.core.chat.context.CodeContextProvider
import com.intellij.ml.llm.core.chat.context.wrapCodeIntoMarkdownSnippet
import com.intellij.ml.llm.intentions.chat.ChatIntentionTarget
import com.intellij.ml.llm.intentions.chat.PsiElementTarget
import com.intellij.model.Pointer
import com.intellij.psi.PsiFileFactory
import com.intellij.ruby.llm.RubyTree
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

/** The chat context of Ruby code, through the registered code-context provider and dependency collector. */
class RubyCodeContextProviderTest {
  /**
   * A pointer that always hands back the same target, as collectCodeContext takes a pointer.
   */
  private fun pointer(target: ChatIntentionTarget) = Pointer<ChatIntentionTarget> { target }

  @Test
  fun `a method is given as its code with its class attached, code of another language gets no context`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val provider = CodeContextProvider.EP_NAME.extensionList.filterIsInstance<RubyCodeContextProvider>().single()
    // The tree below must reproduce this text piece by piece, because ranges come from node texts
    // while the file holds the real text.
    val text = "class Cart\n  def total(items)\n    items.sum\n  end\nend"
    val factory = PsiFileFactory.getInstance(project)
    val tree = RubyTree(factory.createFileFromText("cart.rb", RubyLanguage.INSTANCE, text)!!)
    // The method text keeps the four-space body indentation it has inside the class.
    val method = tree.node(RMethod::class.java, "def total(items)\n    items.sum\n  end", answers = mapOf("getName" to "total"))
    // As in the Ruby plug-in's tree, a class's methods sit in its body statement.
    tree.root(tree.node(RClass::class.java, "class Cart\n  ", tree.node(RCompoundStatement::class.java, method), "\nend",
                        answers = mapOf("getSymbolType" to Type { "class" }, "getMethods" to listOf(method), "getFqnWithNesting" to FQN(listOf("Cart")))))

    val description = runBlocking { provider.collectCodeContext(project, pointer(PsiElementTarget(method))) }!!
    // The shown code is dedented by the two spaces the method sits at: "    items.sum" becomes "
    // items.sum" and "  end" becomes "end".
    assertEquals("```ruby\ndef total(items)\n  items.sum\nend\n```", description.displayCode)
    // This small method goes to the model exactly as shown.
    assertEquals(description.displayCode, description.internalCode)
    val containing = description.attachments.single { it.name == "Containing class for initial symbol" }
    // The attachment holds the whole class text, which here equals the file text.
    assertEquals(wrapCodeIntoMarkdownSnippet("ruby", text), containing.text)

    val plain = factory.createFileFromText("cart.txt", text)
    // The .txt file gets no language, so it is plain text and no context is returned.
    assertNull(runBlocking { provider.collectCodeContext(project, pointer(PsiElementTarget(plain))) })
  }

  @Test
  fun `a class too large to send whole goes to the model as its header and method heads`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val provider = CodeContextProvider.EP_NAME.extensionList.filterIsInstance<RubyCodeContextProvider>().single()
    // 2000 copies of a 22-character line make the method about 44,000 characters.
    val method = "def run\n" + "    total = total + 1\n".repeat(2000) + "  end"
    val text = "class Big\n  $method\nend"
    val tree = RubyTree(PsiFileFactory.getInstance(project).createFileFromText("big.rb", RubyLanguage.INSTANCE, text)!!)
    val run = tree.node(RMethod::class.java, method, answers = mapOf("getName" to "run"))
    val big = tree.root(tree.node(RClass::class.java, "class Big\n  ", run, "\nend",
                                  answers = mapOf("getSymbolType" to Type { "class" }, "getMethods" to listOf(run), "getFqnWithNesting" to FQN(listOf("Big")))))

    val description = runBlocking { provider.collectCodeContext(project, pointer(PsiElementTarget(big))) }!!
    // The user still sees the class whole.
    assertEquals(wrapCodeIntoMarkdownSnippet("ruby", text), description.displayCode)
    // The model gets the header line, and each method cut to its first line followed by "... end".
    assertEquals("```ruby\nclass Big\n  def run ... end\nend\n```", description.internalCode)
  }
}
