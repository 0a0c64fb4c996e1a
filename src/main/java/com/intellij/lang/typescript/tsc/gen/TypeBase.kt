/*
 * Implements Type by reading each property from the enum map filled during deserialization. Each
 * getter casts the value to its declared type, except pattern, which is returned as stored.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

open class TypeBase(
    data: EnumMap<TypeObjectProperty, Any?>,
) : TscObject<TypeObjectProperty>(data), Type {
    /**
     * Absent properties read as null. The non-null getters flags, id and checker therefore throw
     * when the JSON lacked their key.
     */
    override val flags: Int
        get() = data[TypeObjectProperty.flags] as Int

    override val id: Int
        get() = data[TypeObjectProperty.id] as Int

    override val checker: Any
        get() = data[TypeObjectProperty.checker] as Any

    /**
     * Nullable getters return null when the JSON lacked the key or when its value deserialized to
     * null.
     */
    override val symbol: Symbol?
        get() = data[TypeObjectProperty.symbol] as Symbol?

    override val pattern: Any?
        get() = data[TypeObjectProperty.pattern]

    override val aliasSymbol: Symbol?
        get() = data[TypeObjectProperty.aliasSymbol] as Symbol?

    override val aliasTypeArguments: List<Type>?
        get() = data[TypeObjectProperty.aliasTypeArguments] as MutableList<Type>?

    override val permissiveInstantiation: Type?
        get() = data[TypeObjectProperty.permissiveInstantiation] as Type?

    override val restrictiveInstantiation: Type?
        get() = data[TypeObjectProperty.restrictiveInstantiation] as Type?

    override val uniqueLiteralFilledInstantiation: Type?
        get() = data[TypeObjectProperty.uniqueLiteralFilledInstantiation] as Type?

    override val immediateBaseConstraint: Type?
        get() = data[TypeObjectProperty.immediateBaseConstraint] as Type?

    override val widened: Type?
        get() = data[TypeObjectProperty.widened] as Type?

}
