/*
 * Adds intrinsicName and objectFlags to FreshableTypeBase. Both use non-null casts, so the map
 * must hold a String and an Int, or reading them throws.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

class FreshableIntrinsicTypeImpl (data: EnumMap<TypeObjectProperty, Any?>) : FreshableTypeBase(data), FreshableIntrinsicType
{
   override val intrinsicName: String
   get() = getData()[TypeObjectProperty.intrinsicName] as String
   override val objectFlags: Int
   get() = getData()[TypeObjectProperty.objectFlags] as Int

}
