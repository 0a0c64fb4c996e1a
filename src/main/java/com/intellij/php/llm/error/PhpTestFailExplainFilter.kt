/*
 * Marks where PHP test failure output begins and ends in a console so the error can be explained.
 * A line starting with "Failed asserting", or one the PHP exception filter recognizes, opens an
 * error. A line with a file link and line number closes it, and the postprocessor keeps extending
 * the range over consecutive such link lines.
 */
package com.intellij.php.llm.error

import com.intellij.ml.llm.runtimeErrorExplanation.filters.ErrorExplainFilter
import com.intellij.ml.llm.runtimeErrorExplanation.filters.ExceptionRangePostprocessor
import com.intellij.openapi.project.Project
import com.intellij.util.indexing.FileBasedIndexImpl
import com.jetbrains.php.run.filters.PhpExceptionFilter
import com.jetbrains.php.run.filters.PhpFileLinkMessageFilter
import com.jetbrains.php.util.pathmapper.PhpPathMapper

class PhpTestFailExplainFilter(project: Project) : ErrorExplainFilter() {
  private val phpFileLinkMessageFilter: PhpFileLinkMessageFilter = PhpFileLinkMessageFilter(project, PhpPathMapper.create(project))
  private val phpExceptionFilter = PhpExceptionFilter(project, PhpPathMapper.create(project))

  override fun isErrorBegin(line: String, entireLength: Int): Boolean =
    line.startsWith("Failed asserting") || FileBasedIndexImpl.disableUpToDateCheckIn<Boolean> {
      phpExceptionFilter.applyFilter(line) != null
    }

  override fun isErrorEnd(line: String, entireLength: Int): Boolean = phpFileLinkMessageFilter.applyRawFilterWithLineNumber(line) != null

  override fun getPostprocessor(): ExceptionRangePostprocessor = getPostprocessor { phpFileLinkMessageFilter.applyRawFilterWithLineNumber(it) != null }
}
