/*
 * Implements ReadonlyTextRange over a NodeObjectProperty EnumMap, reading pos and end on each
 * access; a missing or null entry throws.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

open class ReadonlyTextRangeBase(
    data: EnumMap<NodeObjectProperty, Any?>
) : TscObject<NodeObjectProperty>(data), ReadonlyTextRange {

    override val end: Int
        get() {
            return data[NodeObjectProperty.end] as Int
        }

    override val pos: Int
        get() {
            return data[NodeObjectProperty.pos] as Int
        }


}
