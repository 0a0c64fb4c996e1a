/*
 * Reads each ConditionalRoot property from an EnumMap keyed by ConditionalRootObjectProperty,
 * using getData() from the TscObject base, with no caching. ConditionalRootObjectFactory builds
 * instances of this class from a populated map.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

class ConditionalRootImpl(data: EnumMap<ConditionalRootObjectProperty, Any?>): TscObject<ConditionalRootObjectProperty>(data), ConditionalRoot {
  /**
   * Nullable getters return null for an absent key, while non-null ones such as checkType,
   * extendsType and isDistributive throw instead.
   */
  override val aliasSymbol: Symbol?
    get() = getData().get(ConditionalRootObjectProperty.aliasSymbol) as Symbol?
  override val aliasTypeArguments: MutableList<Type>?
    get() = getData().get(ConditionalRootObjectProperty.aliasTypeArguments) as MutableList<Type>?
  override val checkType: Type
    get() = getData().get(ConditionalRootObjectProperty.checkType) as Type
  override val extendsType: Type
    get() = getData().get(ConditionalRootObjectProperty.extendsType) as Type
  /**
   * MutableList narrows the List declared by the interface, and the cast checks only the list
   * class, not the element types.
   */
  override val inferTypeParameters: MutableList<TypeParameter>?
    get() = getData().get(ConditionalRootObjectProperty.inferTypeParameters) as MutableList<TypeParameter>?
  override val instantiations: Map<String, Type>?
    get() = getData().get(ConditionalRootObjectProperty.instantiations) as Map<String, Type>?
  override val isDistributive: Boolean
    get() = getData().get(ConditionalRootObjectProperty.isDistributive) as Boolean
  /**
   * node is untyped, but its type is non-null Any, so a missing or null entry throws.
   */
  override val node: Any
    get() = getData().get(ConditionalRootObjectProperty.node) as Any
  override val outerTypeParameters: MutableList<TypeParameter>?
    get() = getData().get(ConditionalRootObjectProperty.outerTypeParameters) as MutableList<TypeParameter>?
}
