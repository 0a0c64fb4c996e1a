/*
 * Integer codes for the two newline styles, with carriage return plus line feed as 0.
 */
package com.intellij.lang.typescript.tsc.gen

@Suppress("UNUSED_PARAMETER", "SpellCheckingInspection")
object NewLineKindValues {
    val CarriageReturnLineFeed = 0
      val LineFeed = 1
}
