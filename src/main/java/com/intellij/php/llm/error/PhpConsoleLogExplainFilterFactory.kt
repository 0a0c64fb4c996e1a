/*
 * Supplies a console log error filter bound to the given project, which its Symfony matcher and
 * path mapper need.
 */
package com.intellij.php.llm.error

import com.intellij.ml.llm.runtimeErrorExplanation.filters.ErrorExplainFilter
import com.intellij.ml.llm.runtimeErrorExplanation.filters.ErrorExplainFilterFactory
import com.intellij.openapi.project.Project

class PhpConsoleLogExplainFilterFactory : ErrorExplainFilterFactory() {
  override fun createErrorExplainFilter(project: Project): ErrorExplainFilter {
    return PhpConsoleLogExplainFilter(project)
  }
}
