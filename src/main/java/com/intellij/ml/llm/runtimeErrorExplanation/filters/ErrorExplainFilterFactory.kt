/*
 * Extension contract that builds one error-explain console filter per project.
 */
package com.intellij.ml.llm.runtimeErrorExplanation.filters

import com.intellij.openapi.project.Project

abstract class ErrorExplainFilterFactory {
  abstract fun createErrorExplainFilter(project: Project): ErrorExplainFilter
}
