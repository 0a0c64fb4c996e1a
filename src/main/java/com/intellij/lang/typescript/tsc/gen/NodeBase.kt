/*
 * Backs each Node property with a lookup in an EnumMap keyed by NodeObjectProperty, reading and
 * casting the stored value on every access rather than caching it.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

open class NodeBase(data: EnumMap<NodeObjectProperty, Any?>)
    : ReadonlyTextRangeBase(data), Node {
    override val emitNode get() = data[NodeObjectProperty.emitNode]
    /**
     * Non-null casts: flags, kind, modifierFlagsCache and transformFlags must hold an Int, or
     * access throws.
     */
    override val flags get() = data[NodeObjectProperty.flags] as Int
    override val id get() = data[NodeObjectProperty.id] as Int?
    override val kind get() = data[NodeObjectProperty.kind] as Int
    override val modifierFlagsCache get() = data[NodeObjectProperty.modifierFlagsCache] as Int
    override val original get() = data[NodeObjectProperty.original] as Node?
    override val parent get() = data[NodeObjectProperty.parent] as Node?
    override val transformFlags get() = data[NodeObjectProperty.transformFlags] as Int
}
