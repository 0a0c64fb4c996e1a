/*
 * Keeps a CoverageSegment only when its endOffsetExclusive is nonzero, dropping segments that end
 * at offset 0.
 */
package com.intellij.javascript.debugger.coverage

import com.intellij.javascript.debugger.coverage.WipCoverageReportProcessor.CoverageSegment

internal object WipCoverageReportProcessorConvertCssDataToSegmentsSegmentsClosure3 : (CoverageSegment) -> Boolean {
  override fun invoke(s: CoverageSegment): Boolean {
    return s.endOffsetExclusive != 0
  }
}
