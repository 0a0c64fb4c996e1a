/*
 * Implements intersection types over the inherited property map, reading the value again on every
 * access.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

class IntersectionTypeImpl(data: EnumMap<TypeObjectProperty, Any?>)
  : UnionOrIntersectionTypeBase(data), IntersectionType {

  /**
   * Casting to non-null Type throws when the entry is absent or null.
   */
  override val resolvedApparentType: Type
    get() = data[TypeObjectProperty.resolvedApparentType] as Type

}
