/*
 * Reads a unique symbol type's escaped name and symbol from the property map; a missing
 * escapedName throws.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

class UniqueESSymbolTypeImpl(data: EnumMap<TypeObjectProperty, Any?>) :
    TypeBase(data),
    UniqueESSymbolType {

    override val escapedName: String
        get() = data[TypeObjectProperty.escapedName] as String

    override val symbol: Symbol?
        get() = data[TypeObjectProperty.symbol] as Symbol?
}
