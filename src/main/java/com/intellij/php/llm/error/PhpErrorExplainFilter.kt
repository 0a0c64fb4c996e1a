/*
 * Detects standard PHP error messages in output, each taken as a single line.
 */
package com.intellij.php.llm.error

import com.intellij.ml.llm.runtimeErrorExplanation.filters.ErrorExplainFilter
import com.jetbrains.php.run.filters.PhpErrorMessageFilter

class PhpErrorExplainFilter : ErrorExplainFilter() {
  /**
   * A line must begin with one of these prefixes, with no leading text.
   */
  private val phpErrorOutputStarts = listOf(
    "Fatal error:",
    "Warning:",
    "Notice:",
    "Deprecated:",
    "Strict standards:",
    "Recoverable fatal error:",
    "Parse error:")

  override fun isErrorBegin(line: String, entireLength: Int): Boolean {
    // The prefix test runs first, and the generalized regex must also match somewhere in the line,
    // so both must pass.
    if (phpErrorOutputStarts.any { line.startsWith(it) }) {
      if (PhpErrorMessageFilter.GENERALIZED_ERROR_MESSAGE_REGEX.containsMatchIn(line)) {
        return true
      }
    }

    return false
  }

  override fun isErrorEnd(line: String, entireLength: Int): Boolean {
    return true
  }
}
