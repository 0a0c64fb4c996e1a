/*
 * Exposes a property map as a symbol and reads its links entry again on each access.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

class SymbolImpl(data: EnumMap<SymbolObjectProperty, Any?>) : SymbolBase(data), Symbol, TransientSymbol {
    /**
     * A null entry gives null links, and a value of any other type throws ClassCastException.
     */
    override val links: TransientSymbolLinks?
        get() = data[SymbolObjectProperty.links] as TransientSymbolLinks?
}
