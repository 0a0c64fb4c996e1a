// Stand-in for the host platform's StringEventField: a text field of a usage event, checked by its validation rules when the event is sent.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.eventLog.FeatureUsageData
import com.intellij.internal.statistic.eventLog.validator.rules.impl.CustomValidationRule

abstract class StringEventField(override val name: String) : EventField<String?>() {
  abstract val validationRule: List<String>

  override fun addData(fuData: FeatureUsageData, value: String?) {
    fuData.addData(name, value)
  }

  /**
   * A value outside allowedValues is written as "third.party".
   */
  class ValidatedByAllowedValues(name: String, val allowedValues: List<String>) : StringEventField(name) {
    override val validationRule: List<String>
      get() = listOf("{enum:${allowedValues.joinToString("|")}}")

    override fun addData(fuData: FeatureUsageData, value: String?) {
      super.addData(fuData, if (value != null && value in allowedValues) value else "third.party")
    }
  }

  class ValidatedByCustomRule(name: String, val customRule: Class<out CustomValidationRule>) : StringEventField(name) {
    override val validationRule: List<String>
      get() = listOf("{util#${customRule.name}}")
  }

  /**
   * A version keeps its major.minor part; a value that is no version is written as null.
   */
  class ValidatedByVersion(name: String) : StringEventField(name) {
    override val validationRule: List<String>
      get() = listOf("{regexp#version}")

    override fun addData(fuData: FeatureUsageData, value: String?) {
      val match = value?.let { Regex("^(\\d+)\\.(\\d+)").find(it) }
      super.addData(fuData, match?.let { "${it.groupValues[1]}.${it.groupValues[2]}" })
    }
  }
}
