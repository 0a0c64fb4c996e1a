/*
 * Concrete intrinsic type that also implements NullableType and declares objectFlags again with
 * the same map lookup.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

class IntrinsicTypeImpl(data: EnumMap<TypeObjectProperty, Any?>)
  : IntrinsicTypeBase(data), IntrinsicType, NullableType {

  override val objectFlags: Int
    get() = data[TypeObjectProperty.objectFlags] as Int

}
