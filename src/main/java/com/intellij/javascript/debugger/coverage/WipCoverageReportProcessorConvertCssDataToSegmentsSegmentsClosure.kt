/*
 * Turns each CSS rule usage into a stream of two segments. One uses the start offset with 0, and
 * the other uses the end offset with 1 if used, else 0. Example: a used rule 10..40 gives (10, 0)
 * and (40, 1).
 */
package com.intellij.javascript.debugger.coverage

import com.intellij.javascript.debugger.coverage.WipCoverageReportProcessor.CoverageSegment

import java.util.stream.Stream

import org.jetbrains.wip.protocol.css.RuleUsageValue

internal object WipCoverageReportProcessorConvertCssDataToSegmentsSegmentsClosure : (RuleUsageValue) -> Stream<out CoverageSegment> {
  override fun invoke(it: RuleUsageValue): Stream<out CoverageSegment> {
    return listOf(
      CoverageSegment(it.startOffset.toInt(), 0),
      CoverageSegment(it.endOffset.toInt(), if (it.used) 1 else 0)
    ).stream()
  }
}
