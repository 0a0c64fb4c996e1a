// Stand-in for the host platform's DoubleEventField: a fractional-number field of a usage event.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.eventLog.FeatureUsageData

class DoubleEventField(override val name: String) : EventField<Double>() {
  override fun addData(fuData: FeatureUsageData, value: Double) {
    fuData.addData(name, value)
  }
}
