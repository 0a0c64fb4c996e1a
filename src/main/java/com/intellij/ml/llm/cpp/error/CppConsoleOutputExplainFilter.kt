/*
 * Marks C/C++ console output as an error block. A block starts on a numbered frame-like line and
 * ends at the next blank line, using state held by ErrorExplainFilter.
 */
package com.intellij.ml.llm.cpp.error

import com.intellij.ml.llm.runtimeErrorExplanation.filters.ErrorExplainFilter
import com.intellij.openapi.project.Project

import java.util.regex.Pattern

class CppConsoleOutputExplainFilter(project: Project) : ErrorExplainFilter() {
  /**
   * Matches lines such as "  #0 main", "3# x" or "12> y", which need whitespace after the marker.
   */
  private val pattern = Pattern.compile("^\\s*(#\\d+|\\d+#|\\d+>)\\s")

  override fun isErrorBegin(line: String, entireLength: Int): Boolean {
    return currentState == State.NO_EXCEPTION && pattern.matcher(line).find()
  }

  /**
   * Ends a block only while one is being collected.
   */
  override fun isErrorEnd(line: String, entireLength: Int): Boolean {
    return currentState == State.COLLECTING && line.isBlank()
  }
}
