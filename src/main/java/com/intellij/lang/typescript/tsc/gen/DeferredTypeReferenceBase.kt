/*
 * Backs DeferredTypeReference with getters over getData(): node is a required TypeNode and throws
 * on access if absent, while instantiations and mapper are null when missing.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

open class DeferredTypeReferenceBase (data: EnumMap<TypeObjectProperty, Any?>) : TypeReferenceBase(data), DeferredTypeReference
{
   override val instantiations: Map<String, Type>?
   get() = getData()[TypeObjectProperty.instantiations] as Map<String, Type>?
   override val mapper: Any?
   get() = getData()[TypeObjectProperty.mapper]
   override val node: TypeNode
   get() = getData()[TypeObjectProperty.node] as TypeNode

}
