/*
 * Tests JSPColorsPage, the color settings page for JSP: its name, the order and labels of its
 * attribute descriptors, the highlighter it creates for a scheme, and the validity of the EL in
 * its demo text. The EL check pulls each ${...} out of the demo text and parses it with the parser
 * definition registered for EL. It fails on any error node.
 */
package com.intellij.openapi.options.colors.pages

import com.intellij.lang.ASTNode
import com.intellij.lang.LanguageParserDefinitions
import com.intellij.lang.PsiBuilderFactory
import com.intellij.lang.jsp.JspEditorHighlighter
import com.intellij.openapi.editor.JspHighlighterColors
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.psi.TokenType
import com.intellij.psi.impl.source.jsp.el.ELHighlighter
import com.intellij.psi.impl.source.jsp.el.ELLanguage
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.lang.reflect.Proxy

class JSPColorsPageTest {
  @Test
  fun `JSP color page lists the JSP and EL styles in order and previews them`() {
    val page = JSPColorsPage()
    assertEquals("JSP", page.displayName)
    val keys = page.attributeDescriptors.map { it.key }
    assertEquals(listOf(JspHighlighterColors.JSP_COMMENT, JspHighlighterColors.JSP_SCRIPTING_BACKGROUND), keys.take(2))
    // The ten EL keys are expected from index 6 on; indices 2 to 5 are not checked here.
    assertEquals(listOf(ELHighlighter.EL_BACKGROUND, ELHighlighter.EL_KEYWORD, ELHighlighter.EL_IDENT, ELHighlighter.EL_STRING, ELHighlighter.EL_NUMBER,
                        ELHighlighter.EL_PARENTHS, ELHighlighter.EL_DOT, ELHighlighter.EL_COMMA, ELHighlighter.EL_BRACKETS, ELHighlighter.EL_BOUNDS), keys.drop(6))
    // Index 7 is EL_KEYWORD, the second of the EL keys above.
    assertEquals("Expression Language//Keyword", page.attributeDescriptors[7].displayName)
    assertEquals(0, page.colorDescriptors.size)

    // A proxy scheme that answers null to every call. Only its identity is checked: the
    // highlighter must keep the very scheme it was given.
    val scheme = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(EditorColorsScheme::class.java)) { _, _, _ -> null } as EditorColorsScheme
    assertSame(scheme, (page.createEditorHighlighter(scheme) as JspEditorHighlighter).colorScheme)

    // each EL expression of the demo text is valid EL
    val definition = LanguageParserDefinitions.INSTANCE.forLanguage(ELLanguage.INSTANCE)!!
    // Each match runs from ${ to the first closing brace, and the demo text is expected to hold
    // exactly two such expressions.
    val expressions = Regex("\\$\\{[^}]*}").findAll(page.demoText).map { it.value }.toList()
    assertEquals(2, expressions.size)
    for (expression in expressions) {
      val builder = PsiBuilderFactory.getInstance().createBuilder(definition, definition.createLexer(null), expression)
      val root = definition.createParser(null).parse(definition.fileNodeType, builder)
      // Yields the node and, recursively, every node below it in tree order.
      fun nodes(node: ASTNode): Sequence<ASTNode> = sequenceOf(node) + generateSequence(node.firstChildNode) { it.treeNext }.flatMap { nodes(it) }
      val errors = nodes(root).filter { it.elementType == TokenType.ERROR_ELEMENT }.toList()
      assertTrue(errors.isEmpty(), "$expression: ${errors.map { it.text }}")
    }
  }
}
