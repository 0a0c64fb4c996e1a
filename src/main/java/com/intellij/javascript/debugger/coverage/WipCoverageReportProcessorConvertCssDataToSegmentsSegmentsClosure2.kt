/*
 * A property reference to CoverageSegment.endOffsetExclusive, usable where a mutable property is
 * expected. get returns the Int field. set converts any Number to Int first, so 7L or 7.9 both
 * store 7.
 */
package com.intellij.javascript.debugger.coverage

import com.intellij.javascript.debugger.coverage.WipCoverageReportProcessor.CoverageSegment

import kotlin.jvm.internal.MutablePropertyReference1Impl

// Reference to the mutable CoverageSegment::endOffsetExclusive property
object WipCoverageReportProcessorConvertCssDataToSegmentsSegmentsClosure2 : MutablePropertyReference1Impl(
  CoverageSegment::class.java, "endOffsetExclusive", "getEndOffsetExclusive()I", 0
) {
  /**
   * The receiver is cast unchecked and must be a CoverageSegment.
   */
  override fun get(receiver: Any?): Any? {
    return (receiver as CoverageSegment).endOffsetExclusive
  }

  override fun set(receiver: Any?, value: Any?) {
    (receiver as CoverageSegment).endOffsetExclusive = (value as Number).toInt()
  }
}
