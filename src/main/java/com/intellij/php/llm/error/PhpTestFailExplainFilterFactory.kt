/*
 * Creates a PhpTestFailExplainFilter for the project it is given, wiring PHP test failure
 * detection into the error explanation framework.
 */
package com.intellij.php.llm.error

import com.intellij.ml.llm.runtimeErrorExplanation.filters.ErrorExplainFilter
import com.intellij.ml.llm.runtimeErrorExplanation.filters.ErrorExplainFilterFactory
import com.intellij.openapi.project.Project

class PhpTestFailExplainFilterFactory : ErrorExplainFilterFactory() {
  override fun createErrorExplainFilter(project: Project): ErrorExplainFilter = PhpTestFailExplainFilter(project)
}
