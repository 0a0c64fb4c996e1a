// Stand-in for the host platform's ClassEventField: a field of a usage event written as a class name.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.eventLog.FeatureUsageData

class ClassEventField(override val name: String) : EventField<Class<*>?>() {
  override fun addData(fuData: FeatureUsageData, value: Class<*>?) {
    fuData.addData(name, value?.name)
  }
}
