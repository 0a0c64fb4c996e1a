/*
 * Rewrites a Dojo-style doc comment, fed one line per append call, into JSDoc-like text with
 * @param, @example and @description tags. Lines are trimmed and classified in order. The
 * exampleStarted and paramsStarted flags carry context from one line to the next, so the output
 * depends on line order.
 */
package com.intellij.lang.javascript.documentation

import com.intellij.util.text.CharSequenceSubSequence

internal class DojoCommentBuilder : Appendable {
  private val result = StringBuilder()
  private var exampleStarted = false
  private var paramsStarted = false

  override fun toString(): String {
    return result.toString()
  }

  override fun append(csq: CharSequence): Appendable {
    val line = csq.trim()
    // Separator lines made only of slashes are dropped with no newline. The length check keeps an
    // empty line, for which all is true, out of this branch.
    if (line.length > 0 && line.all { it == '/' }) {
      return this
    }
    if (line.contentEquals(SUMMARY, true) ||
        line.contentEquals(PARAMETERS_COLON, true)) {
      return this
    }
    // Only summary: is matched ignoring case; description: and example: must be lower case.
    if (line.startsWith(SUMMARY_COLON, ignoreCase = true)) {
      result.append(line.subSequence(SUMMARY_COLON.length, line.length).trim())
    }
    else if (line.startsWith(DESCRIPTION_COLON)) {
      result.append(line.subSequence(DESCRIPTION_COLON.length, line.length).trim())
    }
    else if (line.startsWith(EXAMPLE_COLON)) {
      exampleStarted = true
      result.append("@example")
    }
    else if (line.startsWith('|') && exampleStarted) {
      result.append(line.subSequence(1, line.length))
    }
    else if (line.isBlank()) {
      // A blank line right after parameters opens a @description section; every blank line still
      // emits a newline.
      if (paramsStarted) {
        result.append("@description ")
        paramsStarted = false
      }
    }
    // comment line is ambiguous
    else {
      val colon = line.indexOf(':')
      // A name: line is a parameter only if the untrimmed line has at most two leading spaces or
      // tabs. So '  foo: x' qualifies but '   foo: x' does not.
      if (colon >= 0 && csq.asSequence().takeWhile { it == ' ' || it == '\t' }.count() <= 2) {
        val id = line.subSequence(0, colon)
        if (id.all { !it.isWhitespace() }) {
          paramsStarted = true
          result.append("@param ").append(id)
          val type = line.subSequence(colon + 1, line.length).trim()
          // A one-word type is braced and returns after its own newline, e.g. 'foo: String' gives
          // '@param foo {String}'.
          if (type.length > 0 && type.none { it.isWhitespace() }) {
            result.append(" {").append(type).append("}")
            result.append('\n')
            return this
          }
          if (type.length > 0) {
            result.append(" ").append(type)
          }
        }
        else {
          appendEscapingMarkdown(line)
        }
      }
      else {
        appendEscapingMarkdown(line)
      }
    }
    result.append('\n')
    return this
  }

  override fun append(csq: CharSequence, start: Int, end: Int): Appendable {
    append(CharSequenceSubSequence(csq, start, end))
    return this
  }

  override fun append(c: Char): Appendable {
    result.append(c)
    return this
  }


  private fun appendEscapingMarkdown(line: CharSequence) {
    // Once parameters have started, a leading -, +, * or | gets a backslash so it is not read as
    // Markdown list or table syntax.
    if (paramsStarted && needsEscaping(line.getOrNull(0))) {
      result.append('\\')
    }
    result.append(line)
  }

  private fun needsEscaping(c: Char?) = c != null && (c == '-' || c == '+' || c == '*' || c == '|')

  companion object {
    private const val SUMMARY = "summary"
    private const val SUMMARY_COLON = "summary:"
    private const val DESCRIPTION_COLON = "description:"
    private const val PARAMETERS_COLON = "parameters:"
    private const val EXAMPLE_COLON = "example:"

    @JvmStatic
    fun isDojoCommentFirstLine(line: CharSequence): Boolean {
      val trimmed = line.trim()
      return trimmed.all { it == '/' }
             || trimmed.contentEquals(SUMMARY, true)
             || trimmed.startsWith(SUMMARY_COLON, ignoreCase = true)
    }
  }
}
