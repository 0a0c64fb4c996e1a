/*
 * Exposes each TypeReference property as a cast read of the TypeObjectProperty-keyed EnumMap held
 * by ObjectTypeBase.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

@Suppress("DEPRECATION")
open class TypeReferenceBase(data: EnumMap<TypeObjectProperty, Any?>) :
    ObjectTypeBase(data), TypeReference {

    /**
     * Each getter looks up and casts its entry on every read, with no caching. An absent key
     * yields null, so the non-null target getter throws when target is missing, and a value of the
     * wrong class throws ClassCastException.
     */
    override val cachedEquivalentBaseType: Type?
        get() = data[TypeObjectProperty.cachedEquivalentBaseType] as Type?

    override val literalType: TypeReference?
        get() = data[TypeObjectProperty.literalType] as TypeReference?

    override val mapper: Any?
        get() = data[TypeObjectProperty.mapper]

    override val node: TypeNode?
        get() = data[TypeObjectProperty.node] as TypeNode?

    override val resolvedTypeArguments: MutableList<Type>?
        get() = data[TypeObjectProperty.resolvedTypeArguments] as MutableList<Type>?

    override val target: GenericType
        get() = data[TypeObjectProperty.target] as GenericType
}
