package com.intellij.httpClient.http.request.run.console

import com.intellij.execution.filters.HyperlinkInfoBase
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class HttpRequestErrorFixFilterTest {
  private val filter = HttpRequestErrorFixFilter()

  /** The [start, end) range the filter links in [line], which ends at console offset [lineEnd]. */
  private fun link(line: String, lineEnd: Int): Pair<Int, Int>? {
    val item = filter.applyFilter(line, lineEnd)?.resultItems?.single() ?: return null
    assertTrue(item.hyperlinkInfo is HyperlinkInfoBase)
    return item.highlightStartOffset to item.highlightEndOffset
  }

  // The quick-fix options printed under a missing-variable error become links over their
  // text only (not the number), at the console offset of the line; other lines get none.
  @Test
  fun `quick-fix options are linked over their text`() {
    val option = "1. Create an environment file that defines the variable"
    assertEquals(103 to 103 + option.length - 3, link(option + "\n", 100 + option.length + 1))
    val runOption = "3. Run the request with an environment"
    assertEquals(3 to runOption.length, link(runOption, runOption.length))
    assertNull(link("Create an environment file that defines the variable\n", 60))
  }

  // The SSL tip line (second line of the format-guess error) links the fix text between the colon and the dot.
  @Test
  fun `ssl format tip links its fix text`() {
    val tip = "Tip: add the \"format\" property. It names the format of the file."
    assertEquals(5 to 5 + "add the \"format\" property".length, link(tip, tip.length))
  }
}
