/*
 * Yields a coverage range's start offset as its Comparable key, ordering ranges by where they
 * begin.
 */
package com.intellij.javascript.debugger.coverage

import org.jetbrains.wip.protocol.profiler.CoverageRangeValue

object WipCoverageReportProcessorConvertToDisjointSegmentsClosure : (CoverageRangeValue) -> Comparable<*>? {
  override fun invoke(it: CoverageRangeValue): Comparable<*>? {
    return it.startOffset
  }
}
