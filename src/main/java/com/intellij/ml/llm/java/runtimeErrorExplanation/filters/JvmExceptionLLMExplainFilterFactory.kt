/*
 * Lets the ErrorExplainFilterFactory base obtain a JvmExceptionLLMExplainFilter for a given
 * project, so each filter wraps that project's default exception filter.
 */
package com.intellij.ml.llm.java.runtimeErrorExplanation.filters

import com.intellij.ml.llm.runtimeErrorExplanation.filters.ErrorExplainFilter
import com.intellij.ml.llm.runtimeErrorExplanation.filters.ErrorExplainFilterFactory
import com.intellij.openapi.project.Project

class JvmExceptionLLMExplainFilterFactory : ErrorExplainFilterFactory() {
  override fun createErrorExplainFilter(project: Project): ErrorExplainFilter = JvmExceptionLLMExplainFilter(project)
}
