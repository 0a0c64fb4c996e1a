/*
 * Checks that a minimatch regex item matches whole names, with case folding fixed when the item is
 * built. It also checks how the options print their set flags.
 */
package com.intellij.util.text.minimatch

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class MinimatchPartsTest {
  @Test
  fun `magic item matches the whole name, case-insensitively when asked`() {
    // The pattern is a regular expression that must match the whole name, so "index.jsx" fails.
    val item = MagicItem("[a-z]+\\.js", MinimatchOptions())
    assertTrue(item.match("index.js", MinimatchOptions()))
    assertFalse(item.match("index.jsx", MinimatchOptions()))
    assertFalse(item.match("Index.js", MinimatchOptions()))
    // Only the options given to the constructor decide case folding; the options passed to match
    // are defaults here.
    assertTrue(MagicItem("[a-z]+\\.js", MinimatchOptions(nocase = true)).match("Index.JS", MinimatchOptions()))
    assertEquals("RegExp(\"[a-z]+\\.js\")", item.toString())
  }

  @Test
  fun `options print the flags that are set`() {
    // Only the flags that are set are listed, in a fixed order.
    assertEquals("[]", MinimatchOptions().toString())
    assertEquals("[nocase, dot]", MinimatchOptions(nocase = true, dot = true).toString())
    assertEquals("[flipNegate]", MinimatchOptions(flipNegate = true).toString())
  }
}
