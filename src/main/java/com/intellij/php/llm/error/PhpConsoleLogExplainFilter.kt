/*
 * Recognises errors in console logs by reusing the Symfony error log message filter, treating any
 * line it matches (non-null result) as a one-line error.
 */
package com.intellij.php.llm.error

import com.intellij.ml.llm.runtimeErrorExplanation.filters.ErrorExplainFilter
import com.intellij.openapi.project.Project
import com.jetbrains.php.run.filters.SymfonyErrorLogMessageFilter
import com.jetbrains.php.util.pathmapper.PhpPathMapper

class PhpConsoleLogExplainFilter(project: Project) : ErrorExplainFilter() {
  /**
   * Built once per filter with the project's path mapper.
   */
  private val symfonyErrorLogMessageFilter = SymfonyErrorLogMessageFilter(project, PhpPathMapper.create(project))

  override fun isErrorBegin(line: String, entireLength: Int): Boolean {
    return symfonyErrorLogMessageFilter.applyFilter(line) != null
  }

  override fun isErrorEnd(line: String, entireLength: Int): Boolean {
    return true
  }
}
