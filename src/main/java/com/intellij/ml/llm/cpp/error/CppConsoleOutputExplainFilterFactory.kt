/*
 * Provides the runtime error explanation framework with a C++ console filter, creating a new
 * filter bound to the given project on each call.
 */
package com.intellij.ml.llm.cpp.error

import com.intellij.ml.llm.runtimeErrorExplanation.filters.ErrorExplainFilter
import com.intellij.ml.llm.runtimeErrorExplanation.filters.ErrorExplainFilterFactory
import com.intellij.openapi.project.Project

class CppConsoleOutputExplainFilterFactory : ErrorExplainFilterFactory() {
  override fun createErrorExplainFilter(project: Project): ErrorExplainFilter = CppConsoleOutputExplainFilter(project)
}
