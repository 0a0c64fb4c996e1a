// Stand-in for the host platform's BoundedIntEventField: a number written as the greatest of its bounds not above it, so exact values are not reported.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.eventLog.FeatureUsageData

class BoundedIntEventField(override val name: String, private val bounds: IntArray) : EventField<Int>() {
  override fun addData(fuData: FeatureUsageData, value: Int) {
    fuData.addData(name, bounds.filter { it <= value }.maxOrNull() ?: bounds.first())
  }
}
