// Stand-in for the microservices plug-in's PlaceholderSplitEscaper: tells where a URL may be split, never inside a placeholder
// between the braces.
package com.intellij.microservices.url

class PlaceholderSplitEscaper(
  private val openingBrace: String,
  private val closingBrace: String,
  private val input: CharSequence,
  private val urlParameterEscapePattern: String,
) {
  /** The input split at each occurrence of the pattern that stands outside the braces. */
  fun split(): List<String> {
    val parts = mutableListOf<String>()
    var depth = 0
    var start = 0
    var index = 0
    while (index < input.length) {
      when {
        input.startsWith(openingBrace, index) -> { depth++; index += openingBrace.length }
        depth > 0 && input.startsWith(closingBrace, index) -> { depth--; index += closingBrace.length }
        depth == 0 && input.startsWith(urlParameterEscapePattern, index) -> {
          parts.add(input.substring(start, index))
          index += urlParameterEscapePattern.length
          start = index
        }
        else -> index++
      }
    }
    parts.add(input.substring(start))
    return parts
  }
}
