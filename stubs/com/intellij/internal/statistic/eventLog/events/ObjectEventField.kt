// Stand-in for the host platform's ObjectEventField: a usage event field that nests other fields under one name.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.eventLog.FeatureUsageData

class ObjectEventField(override val name: String, vararg val fields: EventField<*>) : EventField<List<EventPair<*>>>() {
  override fun addData(fuData: FeatureUsageData, value: List<EventPair<*>>) {
    val nested = FeatureUsageData()
    for (pair in value) {
      pair.addData(nested)
    }
    fuData.addData(name, nested.build())
  }
}
