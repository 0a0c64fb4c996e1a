/*
 * Describes a unique symbol type by its symbol and escaped name.
 */
package com.intellij.lang.typescript.tsc.gen

interface UniqueESSymbolType : Type {
    override val symbol: Symbol?

    //propertyName
    val escapedName: String
}
