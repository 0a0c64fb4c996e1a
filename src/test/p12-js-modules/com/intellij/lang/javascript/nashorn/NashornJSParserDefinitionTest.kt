/*
 * Parses a Nashorn-dialect script holding a call with a trailing object literal, a call made of
 * the literal alone and a plain call, and checks that the parse has no error elements. It then
 * collects the Nashorn argument-list nodes and the call expression nodes and compares their texts.
 * The nodes helper walks the AST depth first, parent before children, so each list comes out in
 * source order.
 */
package com.intellij.lang.javascript.nashorn

import com.intellij.lang.ASTNode
import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.JavaScriptSupportLoader
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class NashornJSParserDefinitionTest {
  @Test
  fun `an object literal after a call is part of its Nashorn argument list`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiFileFactory.getInstance(project).createFileFromText(
      "script.js", JavaScriptSupportLoader.NASHORN_JS, "x = run(1) { a: 2 };\ny = run { b: 3 };\nz = f(4);\n")!!

    assertEquals(JavaScriptSupportLoader.NASHORN_JS, file.language)
    // The file text is the failure message, so a failing run shows the parsed source.
    assertTrue(PsiTreeUtil.findChildrenOfType(file, PsiErrorElement::class.java).isEmpty(), file.text)
    // every argument list of a Nashorn script is Nashorn's, a plain one too
    assertEquals(listOf("(1) { a: 2 }", "{ b: 3 }", "(4)"), nodes(file.node, NashornJSElementTypes.ARGUMENT_LIST).map { it.text })
    // the brace-only form is a call too
    assertEquals(listOf("run(1) { a: 2 }", "run { b: 3 }", "f(4)"), nodes(file.node, JSElementTypes.CALL_EXPRESSION).map { it.text })
  }

  /**
   * type is Any so both element type holders fit, and nodes match by equality of their element
   * type.
   */
  private fun nodes(node: ASTNode, type: Any): List<ASTNode> =
    (if (node.elementType == type) listOf(node) else emptyList()) +
    generateSequence(node.firstChildNode) { it.treeNext }.flatMap { nodes(it, type) }
}
