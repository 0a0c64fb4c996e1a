package com.intellij.ml.llm.intentions.chat

import com.intellij.openapi.util.TextRange

/**
 * The text of [range] in [text], widened back to the start of its first line so that the first line
 * keeps its indentation, then with the indentation common to all lines removed.
 */
internal fun indentedTrimmedSubstring(range: TextRange, text: String): String {
  val lineStart = text.lastIndexOf('\n', range.startOffset - 1) + 1
  val prefix = text.substring(lineStart, range.startOffset)
  val start = if (prefix.isBlank()) lineStart else range.startOffset
  return text.substring(start, range.endOffset).trimIndent()
}
