// Stand-in for the host platform's EventFields: the kinds of usage event fields.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.eventLog.FeatureUsageData
import com.intellij.internal.statistic.eventLog.validator.rules.impl.CustomValidationRule
import com.intellij.internal.statistic.utils.PluginInfo as PluginInfoData
import com.intellij.lang.Language as LanguageData

object EventFields {
  @JvmField
  val Count: IntEventField = IntEventField("count")

  @JvmField
  val Enabled: BooleanEventField = BooleanEventField("enabled")

  @JvmField
  val Version: StringEventField = StringEventField.ValidatedByVersion("version")

  @JvmField
  val Language: EventField<LanguageData?> = object : EventField<LanguageData?>() {
    override val name: String = "lang"

    override fun addData(fuData: FeatureUsageData, value: LanguageData?) {
      fuData.addData(name, value?.id)
    }
  }

  @JvmField
  val PluginInfo: EventField<PluginInfoData?> = object : EventField<PluginInfoData?>() {
    override val name: String = "plugin"

    override fun addData(fuData: FeatureUsageData, value: PluginInfoData?) {
      fuData.addData(name, value?.id)
    }
  }

  /**
   * A version written as "major.minor"; null is written as nothing.
   */
  @JvmField
  val VersionByObject: EventField<com.intellij.openapi.util.Version?> = object : EventField<com.intellij.openapi.util.Version?>() {
    override val name: String = "version"

    override fun addData(fuData: FeatureUsageData, value: com.intellij.openapi.util.Version?) {
      if (value != null) fuData.addData(name, "${value.major}.${value.minor}")
    }
  }

  @JvmField
  val DurationMs: LongEventField = LongEventField("duration_ms")

  @JvmStatic
  fun StringValidatedByCustomRule(name: String, customRule: Class<out CustomValidationRule>): StringEventField =
    StringEventField.ValidatedByCustomRule(name, customRule)

  /**
   * A value outside allowedValues is written as "third.party".
   */
  @JvmStatic
  fun String(name: String, allowedValues: List<String>): StringEventField =
    StringEventField.ValidatedByAllowedValues(name, allowedValues)

  @JvmStatic
  fun Boolean(name: String): BooleanEventField = BooleanEventField(name)

  @JvmStatic
  fun Int(name: String): IntEventField = IntEventField(name)

  /**
   * A count written rounded up to a power of two, so that exact sizes are not reported.
   */
  @JvmStatic
  fun RoundedInt(name: String): RoundedIntEventField = RoundedIntEventField(name)

  @JvmStatic
  fun Long(name: String): LongEventField = LongEventField(name)

  /**
   * A number written as the greatest of the bounds not above it (the first bound where none is).
   */
  @JvmStatic
  fun BoundedInt(name: String, bounds: IntArray): BoundedIntEventField = BoundedIntEventField(name, bounds)

  /**
   * A long number written rounded up to a power of two, so that exact values are not reported.
   */
  @JvmStatic
  fun RoundedLong(name: String): RoundedLongEventField = RoundedLongEventField(name)

  @JvmStatic
  fun Double(name: String): DoubleEventField = DoubleEventField(name)

  @JvmStatic
  fun Class(name: String): ClassEventField = ClassEventField(name)

  @JvmStatic
  @JvmOverloads
  fun <T : Enum<*>> Enum(name: String, enumClass: Class<T>, transform: (T) -> String = { it.toString() }): EnumEventField<T> =
    EnumEventField(name, enumClass, transform)

  inline fun <reified T : Enum<*>> Enum(name: String, noinline transform: (T) -> String = { it.toString() }): EnumEventField<T> =
    EnumEventField(name, T::class.java, transform)
}
