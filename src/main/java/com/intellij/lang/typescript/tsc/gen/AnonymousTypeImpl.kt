/*
 * Concrete anonymous type that also serves as an instantiation-expression type and a mapped type.
 * One EnumMap-backed object answers the properties of all three interfaces, and each getter looks
 * up its own TypeObjectProperty key through getData().
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

class AnonymousTypeImpl(data: EnumMap<TypeObjectProperty, Any?>): AnonymousTypeBase(data), AnonymousType, InstantiationExpressionType, MappedType {
  /**
   * Nullable getters such as this one return null when the key is absent and throw
   * ClassCastException when the stored value has another class. declaration and node cast to
   * non-null Any, so they throw when their entry is missing or null.
   */
  override val constraintType: Type?
    get() = getData().get(TypeObjectProperty.constraintType) as Type?
  override val containsError: Boolean?
    get() = getData().get(TypeObjectProperty.containsError) as Boolean?
  override val declaration: Any
    get() = getData().get(TypeObjectProperty.declaration) as Any
  override val modifiersType: Type?
    get() = getData().get(TypeObjectProperty.modifiersType) as Type?
  override val nameType: Type?
    get() = getData().get(TypeObjectProperty.nameType) as Type?
  override val node: Any
    get() = getData().get(TypeObjectProperty.node) as Any
  /**
   * resolvedApparentType is only read back here; this class never computes or stores it.
   */
  override val resolvedApparentType: Type?
    get() = getData().get(TypeObjectProperty.resolvedApparentType) as Type?
  override val templateType: Type?
    get() = getData().get(TypeObjectProperty.templateType) as Type?
  override val typeParameter: TypeParameter?
    get() = getData().get(TypeObjectProperty.typeParameter) as TypeParameter?
}
