/*
 * Backs UnionOrIntersectionType with typed reads from the shared EnumMap held by TypeBase.
 * Collection getters narrow their return types to mutable forms and return the stored object
 * itself without copying.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

@Suppress("DEPRECATION")
open class UnionOrIntersectionTypeBase(data: EnumMap<TypeObjectProperty, Any?>) :
    TypeBase(data), UnionOrIntersectionType {

    /**
     * The cast to Int means a missing or non-integer entry throws rather than defaulting to zero.
     */
    override val objectFlags: Int
        get() = data[TypeObjectProperty.objectFlags] as Int

    /**
     * The cast is unchecked for key and value types, so a map of the wrong element types fails
     * only when its entries are used.
     */
    override val propertyCache: MutableMap<String, Symbol>?
        get() = data[TypeObjectProperty.propertyCache] as MutableMap<String, Symbol>?

    override val propertyCacheWithoutObjectFunctionPropertyAugment: MutableMap<String, Symbol>?
        get() = data[TypeObjectProperty.propertyCacheWithoutObjectFunctionPropertyAugment] as MutableMap<String, Symbol>?

    override val resolvedBaseConstraint: Type
        get() = data[TypeObjectProperty.resolvedBaseConstraint] as Type

    override val resolvedIndexType: IndexType
        get() = data[TypeObjectProperty.resolvedIndexType] as IndexType

    override val resolvedProperties: MutableList<Symbol>
        get() = data[TypeObjectProperty.resolvedProperties] as MutableList<Symbol>

    override val resolvedStringIndexType: IndexType
        get() = data[TypeObjectProperty.resolvedStringIndexType] as IndexType

    /**
     * Non-null like the index and constraint getters above, so reading it before the types entry
     * is stored throws.
     */
    override val types: MutableList<Type>
        get() = data[TypeObjectProperty.types] as MutableList<Type>
}
