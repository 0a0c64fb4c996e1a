package com.intellij.javascript.debugger.coverage

import org.jetbrains.wip.protocol.profiler.CoverageRangeValue

/**
 * Second sort key: among ranges with equal start, the shorter range sorts first.
 */
object WipCoverageReportProcessorConvertToDisjointSegmentsClosure2 : (CoverageRangeValue) -> Comparable<*>? {
  override fun invoke(it: CoverageRangeValue): Comparable<*>? {
    return it.endOffset - it.startOffset
  }
}
