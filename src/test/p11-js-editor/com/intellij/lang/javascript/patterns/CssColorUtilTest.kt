/*
 * Calls CssColorUtil.isCssColorLike on literal texts, with no project.
 */
package com.intellij.lang.javascript.patterns

import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Which string literals are shown as colors. */
class CssColorUtilTest {
  @Test
  fun `hex and color functions are colors, other text is not`() {
    assertTrue(CssColorUtil.isCssColorLike("#FFF"))
    assertTrue(CssColorUtil.isCssColorLike("rgba(0, 0, 0, 50%)"))
    // Four hex digits are rejected here, though three are accepted.
    assertFalse(CssColorUtil.isCssColorLike("#ffff"))
    assertFalse(CssColorUtil.isCssColorLike("rgb(var(--x))"))
    // A valid-looking color function followed by twenty spaces is rejected.
    assertFalse(CssColorUtil.isCssColorLike("hsl(0 0% 0% / 0.5)" + " ".repeat(20)))
  }
}
