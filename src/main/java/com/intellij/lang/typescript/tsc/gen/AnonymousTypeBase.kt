/*
 * Implements AnonymousType over an EnumMap keyed by TypeObjectProperty, reading each property
 * through getData() on every access, with nothing cached in this class.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

@Suppress("RedundantNullableReturnType")
open class AnonymousTypeBase(data: EnumMap<TypeObjectProperty, Any?>): ObjectTypeBase(data), AnonymousType {
  override val target: AnonymousType?
    get() = getData().get(TypeObjectProperty.target) as AnonymousType?
  override val mapper: Any?
    get() = getData().get(TypeObjectProperty.mapper)
  /**
   * The cast checks only that the value is a Map, not its key or value types, so a mismatched
   * entry fails later, when it is read.
   */
  override val instantiations: Map<String, Type>?
    get() = getData().get(TypeObjectProperty.instantiations) as Map<String, Type>?
}
