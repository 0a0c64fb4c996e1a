/*
 * Tests how an inline completion gray text element turns into displayed text and how it shrinks as
 * the user types. The element text, its finish offset and two rendering flags decide whether an
 * ellipsis is inserted and whether line breaks fold into spaces. The manipulator drops the first
 * character and moves the finish offset along with it.
 */
package com.intellij.ml.llm.completion.inline

import com.intellij.codeInsight.inline.completion.InlineCompletionInsertEnvironment
import com.intellij.codeInsight.inline.completion.elements.InlineCompletionGrayTextElement
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class LLMInlineCompletionGrayTextElementTest {
  /**
   * A process stub that never makes a request or gives a response; the elements below only need
   * some process to hold.
   */
  private val process = object : InlineCodeCompletionProcess {
    override suspend fun calculateRequest() = null
    override suspend fun processResponse(response: suspend () -> CharSuspendingIterator?) = null
    override fun onInserted(environment: InlineCompletionInsertEnvironment, element: LLMInlineCompletionGrayTextElement) {}
  }

  /**
   * Builds an element and returns the text its gray-text presentable would render.
   */
  private fun shown(text: String, finishOffset: Int, renderOneLine: Boolean, insertEllipsis: Boolean) =
    (LLMInlineCompletionGrayTextElement(text, finishOffset, process, renderOneLine, insertEllipsis).toPresentable()
      as InlineCompletionGrayTextElement.Presentable).getText()

  @Test
  fun `the ellipsis marks a finish inside the text only, one-line mode folds line breaks with their indent`() {
    // The finish offset 8 falls inside the 15-character text, so "…" is inserted right after "if
    // (a) {".
    assertEquals("if (a) {…\n  b()\n}", shown("if (a) {\n  b()\n}", 8, renderOneLine = false, insertEllipsis = true))
    // Here offset 8 equals the text length, so nothing follows it and no ellipsis is added.
    assertEquals("if (a) {", shown("if (a) {", 8, renderOneLine = false, insertEllipsis = true))
    assertEquals("if (a) {", shown("if (a) {", -1, renderOneLine = false, insertEllipsis = true))
    // In one-line mode each line break and the indent after it become a single space.
    assertEquals("if (a) { b() }", shown("if (a) {\n  b()\n}", 8, renderOneLine = true, insertEllipsis = false))
  }

  @Test
  fun `typing the first character shortens the element and keeps its finish on the same character, the last one removes it`() {
    val manipulator = LLMInlineCompletionGrayTextElementManipulator()
    // Text "ab" with its finish after 'a', at offset 1.
    val element = LLMInlineCompletionGrayTextElement("ab", 1, process, false, true)
    val rest = manipulator.truncateFirstSymbol(element) as LLMInlineCompletionGrayTextElement
    // Dropping 'a' shifts the finish offset from 1 to 0, so it still follows the same character.
    assertEquals("b" to 0, rest.text to rest.finishOffset)
    // Truncating the last remaining character gives null rather than an empty element.
    assertNull(manipulator.truncateFirstSymbol(rest))
  }
}
