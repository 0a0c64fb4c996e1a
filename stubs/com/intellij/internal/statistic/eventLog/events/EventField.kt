// Stand-in for the host platform's EventField: one named field of a usage event and how its value is written.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.eventLog.FeatureUsageData

abstract class EventField<T> {
  abstract val name: String

  abstract fun addData(fuData: FeatureUsageData, value: T)

  infix fun with(data: T): EventPair<T> = EventPair(this, data)
}
