/*
 * Supplies the traceback filter to the error-explanation machinery. Each call returns a new
 * PythonTracebackLLMExplainFilter, whatever project is passed.
 */
package com.intellij.ml.llm.python.runtimeErrorExplanation.filters

import com.intellij.ml.llm.runtimeErrorExplanation.filters.ErrorExplainFilter
import com.intellij.ml.llm.runtimeErrorExplanation.filters.ErrorExplainFilterFactory
import com.intellij.openapi.project.Project

class PythonTracebackLLMExplainFilterFactory: ErrorExplainFilterFactory() {
  override fun createErrorExplainFilter(project: Project): ErrorExplainFilter {
    return PythonTracebackLLMExplainFilter()
  }
}
