/*
 * Reads the union-specific fields from the same EnumMap as the union-or-intersection getters it
 * inherits.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

@Suppress("DEPRECATION")
open class UnionTypeBase(data: EnumMap<TypeObjectProperty, Any?>) :
    UnionOrIntersectionTypeBase(data), UnionType {

    /**
     * The generic cast is unchecked, so wrong key or value classes surface only when entries are
     * read.
     */
    override val constituentMap: Map<Int, Type>?
        get() = data[TypeObjectProperty.constituentMap] as Map<Int, Type>?

    override val keyPropertyName: String?
        get() = data[TypeObjectProperty.keyPropertyName] as String?

    override val origin: Type?
        get() = data[TypeObjectProperty.origin] as Type?

    override val regularType: UnionType?
        get() = data[TypeObjectProperty.regularType] as UnionType?

    override val resolvedReducedType: Type?
        get() = data[TypeObjectProperty.resolvedReducedType] as Type?
}
