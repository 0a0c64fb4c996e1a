/*
 * Checks how TypeScript code becomes chat context. A shared snippet declares Shape, Named and
 * Square, which extends Shape, implements Named and has one field and one method. One case renders
 * Square and its method through the class and method context providers. Another asks the
 * registered JavaScript dependency collector for the containers of an element, with the registry
 * flag on and then off. The last runs the explain intention on a selection and waits for the
 * request that lands in the chat input.
 */
package com.intellij.ml.llm.javascript.context

import com.intellij.lang.javascript.TypeScriptFileType
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.ml.llm.context.ClassContextProvider
import com.intellij.ml.llm.context.MethodContextProvider
import com.intellij.ml.llm.core.chat.context.traverser.ChatAttachmentWithSourcePosition
import com.intellij.ml.llm.core.chat.context.traverser.CodeDependencyCollector
import com.intellij.ml.llm.core.chat.ui.AIAssistantChatInput
import com.intellij.ml.llm.intentions.chat.ExplainCodeChatIntention
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

/** The chat's context of TypeScript code, through the class and method builders and the dependency collector registered for it. */
class JSContextBuildersTest {
  /**
   * Only Square has members; area's body reads this.side twice, and the dependency tests use that
   * part.
   */
  private val code = "class Shape {}\ninterface Named {}\nclass Square extends Shape implements Named {\n  side: number;\n  area() {\n    return this.side * this.side;\n  }\n}\n"

  @Test
  fun `a class is described by its name, supers, fields and method heads, a method by its language, name and parameters`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiFileFactory.getInstance(project).createFileFromText("shapes.ts", TypeScriptFileType.INSTANCE.language, code)!!
    val square = PsiTreeUtil.findChildrenOfType(file, JSClass::class.java).single { it.name == "Square" }

    // The superclass and the interface are joined after "extends" as "Shape, Named", and a method
    // is listed only up to its opening brace.
    assertEquals("Class Square extends Shape, Named\nFields:\nside: number\nMethods:\narea() {\n", ClassContextProvider(false).from(square).toQuery())
    val area = PsiTreeUtil.findChildOfType(square, JSFunction::class.java)!!
    // The method's query is the header line "TypeScript method area()" followed by the method's
    // full text.
    assertEquals("TypeScript method area()\n${area.text}\n", MethodContextProvider().from(area).toQuery())
  }

  @Test
  fun `the containing method and class of the element are its dependencies, none with the registry flag off`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // single() fails unless exactly one JSCodeDependencyCollector is registered.
    val collector = CodeDependencyCollector.EP_NAME.extensionList.filterIsInstance<JSCodeDependencyCollector>().single()
    val file = PsiFileFactory.getInstance(project).createFileFromText("shapes.ts", TypeScriptFileType.INSTANCE.language, code)!!
    // The parent of the leaf at the first "side *" is the element in area's return statement, so
    // it lies within both area and Square.
    val side = file.findElementAt(code.indexOf("side *"))!!.parent
    // The attachment is named "side", and the dependency names below are built from it, as in
    // "Containing method of side".
    val attachment = ChatAttachmentWithSourcePosition.createCodeContext("side", side, 1)

    assertEquals(listOf("Containing method of side", "Containing class of side"),
                 runBlocking { collector.collectDependencies(attachment) }.map { it.chatAttachment.name })
    // The flag is switched off only for the next call and set back to true in finally, even if the
    // assertion fails.
    Registry.get("llm.chat.context.with.dependencies.javascript").setValue(false)
    try {
      assertEquals(emptyList<String>(), runBlocking { collector.collectDependencies(attachment) }.map { it.chatAttachment.name })
    }
    finally {
      Registry.get("llm.chat.context.with.dependencies.javascript").setValue(true)
    }
  }

  @Test
  fun `explain on a selection in a method sends the containing method and class along`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiFileFactory.getInstance(project).createFileFromText("shapes.ts", TypeScriptFileType.INSTANCE.language, code)!!
    val editor = EditorFactory.getInstance().createEditor(file.viewProvider.document!!, project)
    // The selection runs from "return this" through the first ";" after it, so it covers "return
    // this.side * this.side;".
    val start = code.indexOf("return this")
    editor.selectionModel.setSelection(start, code.indexOf(";", start) + 1)
    // The intention is created directly instead of being taken from the registered intentions.
    ExplainCodeChatIntention().invoke(project, editor, file)

    val input = AIAssistantChatInput.getInstance(project)
    // The request shows up later, so it is polled every 10 ms for up to 20 seconds; the !! below
    // fails if it never arrives.
    val deadline = System.currentTimeMillis() + 20000
    while (input.request == null && System.currentTimeMillis() < deadline) Thread.sleep(10)
    // For a selection, the dependency names use "initial symbol" in place of an element name.
    assertEquals(listOf("Containing method of initial symbol", "Containing class of initial symbol"), input.request!!.attachments.map { it.name })
  }
}
