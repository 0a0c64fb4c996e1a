/*
 * Checks UrlsAndAnsiParser.parseAndPrint, which splits console text into plain runs and links and
 * drops ANSI colour escapes. It calls one callback for each text run, with its content type and an
 * optional rich-text value. It calls another callback for each link, with hyperlink info. parse
 * records both kinds in order as text: and url: entries.
 */
package com.intellij.javascript.debugger.console

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.ide.browsers.OpenUrlHyperlinkInfo
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class UrlsAndAnsiParserTest {
  private fun parse(text: String, contentType: ConsoleViewContentType = ConsoleViewContentType.NORMAL_OUTPUT): List<String> {
    val printed = mutableListOf<String>()
    // The link callback casts to OpenUrlHyperlinkInfo, so any other kind of hyperlink info fails
    // the test.
    UrlsAndAnsiParser.parseAndPrint(text, contentType,
                                    { t, _, _ -> printed.add("text:$t") },
                                    { t, info, _ -> printed.add("url:$t=" + (info as OpenUrlHyperlinkInfo).url) })
    return printed
  }

  @Test
  fun `console line with colours and a link prints the link once without escapes`() {
    // The escape sequences around the link leave no text of their own, and the link appears once.
    assertEquals(listOf("text:see ", "url:http://localhost:3000/a=http://localhost:3000/a", "text: now"),
                 parse("see \u001b[32mhttp://localhost:3000/a\u001b[0m now"))
  }

  @Test
  fun `plain text is printed as is and empty text prints nothing`() {
    assertEquals(listOf("text:hello"), parse("hello"))
    // Empty input calls neither callback.
    assertEquals(emptyList<String>(), parse(""))
  }

  @Test
  fun `adjacent links give no empty text between them`() {
    // Two links with one space between them give a single text run of one space, with no empty
    // runs before, after or between.
    assertEquals(listOf("url:http://a.test/x=http://a.test/x", "text: ", "url:https://b.test=https://b.test"),
                 parse("http://a.test/x https://b.test"))
  }

  @Test
  fun `a coloured run split by a link keeps its colour on both sides`() {
    val runs = mutableListOf<Pair<String, ConsoleViewContentType>>()
    var urlRuns = 0
    // One coloured run with a link inside should print as text before the link, the link, and text
    // after it.
    UrlsAndAnsiParser.parseAndPrint("\u001b[31mred http://x.test red\u001b[0m", ConsoleViewContentType.NORMAL_OUTPUT,
                                    { t, type, simple -> runs.add(t to type); assertNotEquals(null, simple) },
                                    { _, _, simple -> urlRuns++; assertEquals(1, simple!!.texts.size) })
    assertEquals(listOf("red ", " red"), runs.map { it.first })
    assertEquals(1, urlRuns)
  }

  @Test
  fun `text in the base style needs no rich text, error output keeps its type`() {
    // Uncoloured text passes null rich text and keeps the given ERROR_OUTPUT type. The link
    // callback throws, so any link found in oops would fail the test.
    UrlsAndAnsiParser.parseAndPrint("oops", ConsoleViewContentType.ERROR_OUTPUT,
                                    { t, type, simple -> assertEquals("oops", t); assertEquals(ConsoleViewContentType.ERROR_OUTPUT, type); assertNull(simple) },
                                    { _, _, _ -> throw AssertionError("no url") })
  }
}
