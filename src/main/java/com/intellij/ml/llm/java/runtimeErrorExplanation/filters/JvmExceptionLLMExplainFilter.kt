/*
 * Marks the start of JVM exceptions in console output by asking the platform's default exception
 * filter, and records the bounds of each line after the superclass has handled it. Because
 * recording happens only once super.applyFilter returns, the start and inlay offsets the
 * superclass requests while handling a line are those of the line before it, and 0 before any
 * line.
 */
package com.intellij.ml.llm.java.runtimeErrorExplanation.filters

import com.intellij.execution.filters.ExceptionBaseFilterFactory
import com.intellij.execution.filters.Filter
import com.intellij.execution.impl.InlayProvider
import com.intellij.ml.llm.runtimeErrorExplanation.filters.ErrorExplainFilter
import com.intellij.ml.llm.runtimeErrorExplanation.filters.ExceptionRangePostprocessor
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope

class JvmExceptionLLMExplainFilter(project: Project) : ErrorExplainFilter() {
  private val defaultJvmExceptionFilter: Filter = ExceptionBaseFilterFactory().create(project, GlobalSearchScope.allScope(project))
  private var previousLineStart: Int? = null
  private var previousLineEnd: Int? = null

  /**
   * True only if the default filter returns a result with at least one InlayProvider item; a null
   * result counts as false.
   */
  override fun isErrorBegin(line: String, entireLength: Int): Boolean =
    defaultJvmExceptionFilter.applyFilter(line, entireLength)?.resultItems?.any { it is InlayProvider } ?: false

  override fun applyFilter(line: String, entireOffset: Int): Filter.Result? =
    super.applyFilter(line, entireOffset).also {
      // entireOffset is taken as the offset just past the line, so a 10-character line with
      // entireOffset 50 records start 40 and end 49.
      previousLineStart = entireOffset - line.length
      previousLineEnd = entireOffset - 1
    }

  /** Previous lines are recorded in [applyFilter] */
  override fun calcExceptionStartOffset(line: String, entireOffset: Int): Int = previousLineStart ?: 0

  /** Previous lines are recorded in [applyFilter] */
  override fun calcInlayPosition(line: String, entireOffset: Int): Int = previousLineEnd ?: 0

  override fun getPostprocessor(): ExceptionRangePostprocessor = JvmExceptionPostprocessor()
}
