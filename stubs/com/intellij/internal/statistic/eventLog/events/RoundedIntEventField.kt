// Stand-in for the host platform's RoundedIntEventField: a count written rounded up to a power of two, so that exact sizes are not reported.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.eventLog.FeatureUsageData

class RoundedIntEventField(override val name: String) : EventField<Int>() {
  override fun addData(fuData: FeatureUsageData, value: Int) {
    fuData.addData(name, roundToPowerOfTwo(value))
  }

  private fun roundToPowerOfTwo(value: Int): Int {
    if (value <= 0) return 0
    val power = Integer.highestOneBit(value)
    return if (power == value) value else power shl 1
  }
}
