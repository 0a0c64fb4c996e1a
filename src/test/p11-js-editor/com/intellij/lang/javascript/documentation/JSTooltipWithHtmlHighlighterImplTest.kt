package com.intellij.lang.javascript.documentation

import com.intellij.lang.javascript.validation.JSTooltipWithHtmlHighlighter
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class JSTooltipWithHtmlHighlighterImplTest {
  // The registered project service renders code fragments of tooltips: a number as it is, a type (parsed as a
  // variable's type) as escaped code that keeps its lines, text that parses neither as a type nor as code as escaped
  // lines joined by <br> with leading spaces kept; wrapped in a block where it runs over lines, else inline.
  @Test
  fun `tooltip code fragments are highlighted as types or shown as plain lines`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    fun highlight(text: String, wrap: Boolean = false) = JSTooltipWithHtmlHighlighter.highlightTypeOrStmt(project, text, wrap)

    assertEquals(listOf("42", "Array&lt;string&gt;", "{\n  a: string\n}", "x: )<br>&nbsp;&nbsp;y"),
                 listOf(highlight("42"), highlight("Array<string>"), highlight("{\n  a: string\n}"), highlight("x: )\n  y")))
    assertTrue(highlight("x: )\n  y", true).startsWith("<div style="))
    assertTrue(highlight("Array<string>", true).let { it.startsWith("<span style=") && it.endsWith(">Array&lt;string&gt;</span>") })
  }
}
