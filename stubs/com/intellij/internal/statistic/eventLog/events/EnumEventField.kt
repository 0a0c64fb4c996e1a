// Stand-in for the host platform's EnumEventField: a field of a usage event taking the constants of one enum.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.eventLog.FeatureUsageData

class EnumEventField<T : Enum<*>>(
  override val name: String,
  private val enumClass: Class<T>,
  private val transform: (T) -> String,
) : EventField<T>() {
  override fun addData(fuData: FeatureUsageData, value: T) {
    fuData.addData(name, transform(value))
  }
}
