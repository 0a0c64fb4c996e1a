/*
 * Wraps an EnumMap keyed by the property enum P, and getData returns that same map.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

open class TscObject<P : Enum<P>>(@JvmField val data: EnumMap<P, Any?>)
where P : TscObjectProperty {
  fun getData(): EnumMap<P, Any?> = data
}
