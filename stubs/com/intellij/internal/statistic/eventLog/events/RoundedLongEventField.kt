// Stand-in for the host platform's RoundedLongEventField: a long number written rounded up to a power of two, so that exact values are not reported.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.eventLog.FeatureUsageData

class RoundedLongEventField(override val name: String) : EventField<Long>() {
  override fun addData(fuData: FeatureUsageData, value: Long) {
    fuData.addData(name, roundToPowerOfTwo(value))
  }

  private fun roundToPowerOfTwo(value: Long): Long {
    if (value <= 0) return 0
    val power = java.lang.Long.highestOneBit(value)
    return if (power == value) value else power shl 1
  }
}
