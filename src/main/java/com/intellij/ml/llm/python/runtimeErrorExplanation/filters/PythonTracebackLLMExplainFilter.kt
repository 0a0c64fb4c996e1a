/*
 * Marks the start of a Python traceback in console output by an exact match on the header line,
 * trailing newline included.
 */
package com.intellij.ml.llm.python.runtimeErrorExplanation.filters

import com.intellij.ml.llm.runtimeErrorExplanation.filters.ErrorExplainFilter

class PythonTracebackLLMExplainFilter: ErrorExplainFilter() {
  override fun isErrorBegin(line: String, entireLength: Int): Boolean {
    return line == "Traceback (most recent call last):\n"
  }
}
