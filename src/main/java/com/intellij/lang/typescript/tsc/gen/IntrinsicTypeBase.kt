/*
 * Supplies intrinsic-type properties by looking each one up in the inherited map on every access
 * and casting it.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

open class IntrinsicTypeBase(data: EnumMap<TypeObjectProperty, Any?>)
  : TypeBase(data), IntrinsicType {

  /**
   * A missing or null entry makes this cast throw instead of returning a default.
   */
  override val intrinsicName: String
    get() = data[TypeObjectProperty.intrinsicName] as String

  override val objectFlags: Int
    get() = data[TypeObjectProperty.objectFlags] as Int

}
