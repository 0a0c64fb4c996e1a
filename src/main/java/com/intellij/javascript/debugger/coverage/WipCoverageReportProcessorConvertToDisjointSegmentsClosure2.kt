package com.intellij.javascript.debugger.coverage

import org.jetbrains.wip.protocol.profiler.CoverageRangeValue

/**
 * Second sort key: among ranges with equal start, the longer range sorts first, so an enclosing
 * range comes before a function that starts where it starts.
 */
object WipCoverageReportProcessorConvertToDisjointSegmentsClosure2 : (CoverageRangeValue) -> Comparable<*>? {
  override fun invoke(it: CoverageRangeValue): Comparable<*>? {
    return it.startOffset - it.endOffset
  }
}
