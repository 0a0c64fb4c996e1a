/*
 * A line counts as the start of a Ruby error when HEADER_PATTERN matches anywhere in it; the
 * nested factory gives each project a fresh filter for error explanation.
 */
package com.intellij.ruby.llm

import com.intellij.ml.llm.runtimeErrorExplanation.filters.ErrorExplainFilter
import com.intellij.ml.llm.runtimeErrorExplanation.filters.ErrorExplainFilterFactory
import com.intellij.openapi.project.Project

internal class RubyStackTraceExplainFilter : ErrorExplainFilter() {
  override fun isErrorBegin(line: String, entireLength: Int): Boolean = HEADER_PATTERN.matcher(line).find()
  
  internal class RubyStackTraceExplainFilterFactory : ErrorExplainFilterFactory() {
    override fun createErrorExplainFilter(project: Project):ErrorExplainFilter  = RubyStackTraceExplainFilter()
  }
}
