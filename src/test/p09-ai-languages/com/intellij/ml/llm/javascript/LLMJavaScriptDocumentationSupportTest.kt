/*
 * Two cases for the JavaScript documentation support. The first feeds buildDocFromSuggestion raw
 * model answers and checks the extracted JSDoc and the format instruction. The second opens
 * calc.js in an editor, runs the registered write-documentation intention under a mocked answer,
 * and waits until the document changes.
 */
package com.intellij.ml.llm.javascript

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.lang.javascript.JavascriptLanguage
import com.intellij.ml.llm.core.LLMDocumentationSupportBean
import com.intellij.ml.llm.core.grazieAPI.withMockResponse
import com.intellij.ml.llm.intentions.editor.WriteDocumentationIntention
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/** JSDoc comments for JavaScript, through the documentation support registered for the language. */
class LLMJavaScriptDocumentationSupportTest {
  @Test
  fun `the JSDoc block of the answer is the doc, and an answer that stops at its start gives the empty JSDoc`(@TempDir folder: Path) {
    Launcher.run(arrayOf(folder.toString())) {}
    // assertInstanceOf checks the bean's class and returns it cast, so docFormatInstruction can be
    // read below.
    val support = assertInstanceOf(LLMJavaScriptDocumentationSupport::class.java, LLMDocumentationSupportBean.forLanguage(JavascriptLanguage.INSTANCE))
    assertEquals("/**\n * Adds two numbers.\n */", support.buildDocFromSuggestion("Sure:\n/**\n * Adds two numbers.\n */\nfunction add(a, b) {}"))
    assertEquals("/**\n*\n*/", support.buildDocFromSuggestion("/**"))
    assertEquals("write JSDoc", support.docFormatInstruction)
  }

  @Test
  fun `with the mock flag the registered intention writes the answer's JSDoc above the function`(@TempDir folder: Path) {
    val code = "function add(a, b) {\n  return a + b;\n}\n"
    val source = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(Files.writeString(folder.resolve("calc.js"), code))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val document = FileDocumentManager.getInstance().getDocument(source)!!
    val editor = EditorFactory.getInstance().createEditor(document, project, source, false)
    // Offset 10 falls between "a" and "dd" in "function add", so the caret is on the function's
    // name.
    editor.caretModel.moveToOffset(10)
    // single() fails unless exactly one WriteDocumentationIntention is registered as an intention
    // action.
    val intention = ExtensionPointName<IntentionAction>("com.intellij.intentionAction").extensionList.filterIsInstance<WriteDocumentationIntention>().single()
    withMockResponse("Here:\n/** Adds a and b. */\nfunction add(a, b) {}") {
      intention.invoke(project, editor, PsiManager.getInstance(project).findFile(source)!!)
      // The document is polled every 10 ms for up to 30 seconds inside the mock block, so the
      // mocked answer stays in place until the change arrives.
      val deadline = System.currentTimeMillis() + 30000
      while (!document.text.startsWith("/** Adds") && System.currentTimeMillis() < deadline) Thread.sleep(10)
    }
    // Only the one-line JSDoc and a newline go in front of the unchanged code; the function copy
    // in the answer is not inserted.
    assertEquals("/** Adds a and b. */\n$code", document.text)
  }
}
