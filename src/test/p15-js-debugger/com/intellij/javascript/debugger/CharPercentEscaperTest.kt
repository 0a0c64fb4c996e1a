/*
 * Checks CharPercentEscaper, which appends a code point as percent-encoded UTF-8 and tells which
 * ASCII characters may stay unencoded.
 */
package com.intellij.javascript.debugger

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CharPercentEscaperTest {
  /**
   * Runs escape on one code point into a fresh builder and returns what was appended.
   */
  private fun escape(cp: Int) = StringBuilder().also { CharPercentEscaper.escape(cp, it) }.toString()

  @Test
  fun `code points are written as percent-encoded utf-8 of one to four bytes`() {
    assertEquals("%20", escape(' '.code))
    assertEquals("%C3%A9", escape(0xE9))
    // 0x7FF is the largest code point that fits in two bytes, and 0x110000 is one past the last
    // valid code point, so it is rejected.
    assertEquals("%DF%BF", escape(0x7FF))
    assertEquals("%E2%82%AC", escape(0x20AC))
    assertEquals("%F0%9F%98%80", escape(0x1F600))
    assertThrows(IllegalArgumentException::class.java) { escape(0x110000) }
  }

  @Test
  fun `only unreserved and sub-delimiter ascii is safe`() {
    assertTrue(CharPercentEscaper.isSafe('~'))
    assertTrue(CharPercentEscaper.isSafe('z'))
    assertFalse(CharPercentEscaper.isSafe(' '))
    assertFalse(CharPercentEscaper.isSafe('/'))
    assertFalse(CharPercentEscaper.isSafe('é'))
  }
}
