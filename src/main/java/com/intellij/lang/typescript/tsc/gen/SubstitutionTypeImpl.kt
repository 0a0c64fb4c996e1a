/*
 * Reads baseType, constraint and objectFlags from the TypeObjectProperty map on top of
 * InstantiableTypeBase. All three casts are non-null, so a missing entry throws when it is read.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

class SubstitutionTypeImpl(
  data: EnumMap<TypeObjectProperty, Any?>
) : InstantiableTypeBase(data), SubstitutionType {
  override val baseType: Type
    get() = data[TypeObjectProperty.baseType] as Type
  override val constraint: Type
    get() = data[TypeObjectProperty.constraint] as Type
  override val objectFlags: Int
    get() = data[TypeObjectProperty.objectFlags] as Int
}
