/*
 * Tests JspxHighlightingLexer, which lexes JSPX markup as XML tokens while splitting out EL
 * expressions, and Java from scripting elements and %= % attribute values. tokens() drives any
 * Lexer from a given offset and state and renders each token as TYPE:text, so the expected lists
 * read as the token stream itself. The last test checks that a lexer restarted at a token's start
 * with that token's state reproduces the rest of the stream.
 */
package com.intellij.lexer

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class JspxHighlightingLexerTest {
  /**
   * Lexes to the end of the text; from and state let a run resume mid-text.
   */
  private fun tokens(lexer: Lexer, text: String, from: Int = 0, state: Int = 0): List<String> {
    lexer.start(text, from, text.length, state)
    val result = ArrayList<String>()
    while (lexer.tokenType != null) {
      result += "${lexer.tokenType}:${text.substring(lexer.tokenStart, lexer.tokenEnd)}"
      lexer.advance()
    }
    return result
  }

  @Test
  fun `JSPX highlighting splits EL and Java out of the markup`() {
    // Covers EL in an attribute, Java between %= and % in an attribute, EL in text, and a
    // jsp:scriptlet body.
    val text = "<p a=\"\${x.y}\" b=\"%= i + 1 %\">hi \${n}</p><jsp:scriptlet>int i;</jsp:scriptlet>"
    assertEquals(listOf(
      "XML_START_TAG_START:<", "XML_TAG_NAME:p", "XML_WHITE_SPACE: ", "XML_NAME:a", "XML_EQ:=", "XML_ATTRIBUTE_VALUE_START_DELIMITER:\"",
      "JSP_EL_START:\${", "JSP_EL_IDENTIFIER:x", "JSP_EL_DOT:.", "JSP_EL_IDENTIFIER:y", "JSP_EL_RBRACE:}", "XML_ATTRIBUTE_VALUE_END_DELIMITER:\"",
      "XML_WHITE_SPACE: ", "XML_NAME:b", "XML_EQ:=", "XML_ATTRIBUTE_VALUE_START_DELIMITER:\"",
      "JSPX_JAVA_IN_ATTR_START:%=", "JSP_WHITE_SPACE: ", "JAVA_WORD:i", "JSP_WHITE_SPACE: ", "JAVA_SYMBOL:+", "JSP_WHITE_SPACE: ", "JAVA_WORD:1",
      "JSP_WHITE_SPACE: ", "JSPX_JAVA_IN_ATTR_END:%", "XML_ATTRIBUTE_VALUE_END_DELIMITER:\"", "XML_TAG_END:>",
      "XML_DATA_CHARACTERS:hi", "XML_WHITE_SPACE: ", "JSP_EL_START:\${", "JSP_EL_IDENTIFIER:n", "JSP_EL_RBRACE:}",
      "XML_END_TAG_START:</", "XML_TAG_NAME:p", "XML_TAG_END:>",
      "XML_START_TAG_START:<", "XML_TAG_NAME:jsp:scriptlet", "XML_TAG_END:>", "JAVA_WORD:int", "JSP_WHITE_SPACE: ", "JAVA_WORD:i", "JAVA_SYMBOL:;",
      "XML_END_TAG_START:</", "XML_TAG_NAME:jsp:scriptlet", "XML_TAG_END:>"), tokens(JspxHighlightingLexer(), text))
  }

  @Test
  fun `only scriptlet, declaration and expression bodies are Java, with or without a prefix`() {
    // A declaration tag without the jsp prefix still gets a Java body.
    assertEquals(listOf("XML_START_TAG_START:<", "XML_TAG_NAME:declaration", "XML_TAG_END:>", "JAVA_WORD:int", "XML_END_TAG_START:</",
                        "XML_TAG_NAME:declaration", "XML_TAG_END:>"),
                 tokens(JspxHighlightingLexer(), "<declaration>int</declaration>"))
    // jsp:text is not a scripting element, so its body stays character data.
    assertEquals(listOf("XML_START_TAG_START:<", "XML_TAG_NAME:jsp:text", "XML_TAG_END:>", "XML_DATA_CHARACTERS:int", "XML_END_TAG_START:</",
                        "XML_TAG_NAME:jsp:text", "XML_TAG_END:>"),
                 tokens(JspxHighlightingLexer(), "<jsp:text>int</jsp:text>"))
    // attributes of the tag don't matter; an empty tag has no body
    assertEquals("JAVA_WORD:x", tokens(JspxHighlightingLexer(), "<jsp:expression a='1'>x</jsp:expression>")[9])
    // The self-closing scriptlet has no body, so the text after it is plain data.
    assertEquals("XML_DATA_CHARACTERS:int", tokens(JspxHighlightingLexer(), "<jsp:scriptlet/>int").last())
    // an unclosed body is Java to the end of the text
    assertEquals(listOf("JAVA_WORD:a", "JAVA_SYMBOL:(", "JAVA_SYMBOL:)"), tokens(JspxHighlightingLexer(), "<jsp:expression>a()").drop(3))
  }

  @Test
  fun `lexing restarts from the state of a token outside Java`() {
    val text = "<p a=\"\${x}\">t</p>"
    val lexer = JspxHighlightingLexer()
    lexer.start(text, 0, text.length, 0)
    // Advances to the attribute name a, which lies inside the start tag but before any EL.
    while (lexer.tokenText != "a") lexer.advance()
    val start = lexer.tokenStart
    val state = lexer.state
    // Restarting at the token "a" skips <, p and the space before it, hence drop(3) on the full
    // run.
    assertEquals(tokens(JspxHighlightingLexer(), text).drop(3), tokens(JspxHighlightingLexer(), text, start, state))
  }
}
