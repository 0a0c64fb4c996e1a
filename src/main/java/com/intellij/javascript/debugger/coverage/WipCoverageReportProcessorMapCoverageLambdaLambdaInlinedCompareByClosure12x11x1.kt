/*
 * Orders CoverageSegment values by ascending endOffsetExclusive. Both arguments are cast, so
 * passing anything else throws ClassCastException.
 */
package com.intellij.javascript.debugger.coverage

import com.intellij.javascript.debugger.coverage.WipCoverageReportProcessor.CoverageSegment

import java.util.Comparator

import kotlin.comparisons.compareValues

class WipCoverageReportProcessorMapCoverageLambdaLambdaInlinedCompareByClosure12x11x1<T> : Comparator<T> {
  override fun compare(a: T, b: T) = compareValues((a as CoverageSegment).endOffsetExclusive, (b as CoverageSegment).endOffsetExclusive)
}
