/*
 * Checks whether a string, matched whole and case-insensitively, looks like a CSS hex or
 * functional color literal.
 */
package com.intellij.lang.javascript.patterns

import kotlin.text.Regex
import kotlin.text.RegexOption

object CssColorUtil {
  /**
   * The hex forms allow exactly 3, 6 or 8 digits, so "#ABC" matches but "#abcd" does not.
   */
  private val IS_COLOR_LIKE: Regex = Regex("(#[a-f0-9]{3})|(#[a-f0-9]{6})|(#[a-f0-9]{8})" +
                                           "|((rgb|rgba|hsl|hsla|hwb|lab|lch|oklab|oklch)\\([a-f0-9\\-%,.\\s/]+\\))",
                                           RegexOption.IGNORE_CASE)

  @JvmStatic
  fun isCssColorLike(str: String): Boolean {
    if (str.isEmpty()) return false
    if (str.length > 30) return false // max color length
    return IS_COLOR_LIKE.matches(str)
  }
}
