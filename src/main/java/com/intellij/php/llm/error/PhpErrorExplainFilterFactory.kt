/*
 * Creates a new PHP error filter on each call; the project argument is not used.
 */
package com.intellij.php.llm.error

import com.intellij.ml.llm.runtimeErrorExplanation.filters.ErrorExplainFilter
import com.intellij.ml.llm.runtimeErrorExplanation.filters.ErrorExplainFilterFactory
import com.intellij.openapi.project.Project

class PhpErrorExplainFilterFactory : ErrorExplainFilterFactory() {
  override fun createErrorExplainFilter(project: Project): ErrorExplainFilter {
    return PhpErrorExplainFilter()
  }
}
